/*
 * Turns (progress, error) reports into updates on a SettingsBackupActivity's backup screen. A
 * value of 100 or any error ends the operation: the status text shows, the progress bar hides and
 * both buttons are enabled again. Any other value only moves the bar.
 */
package app.backup

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.soltetix.messenger.backup.SettingsBackupActivity
import messenger.messenger.messenger.messenger.R

class BackupStatusUpdater(private val activity: SettingsBackupActivity) :
	(Int, Exception?) -> Unit {
	override fun invoke(progress: Int, err: Exception?) {
		if (progress == 100 || err != null) {
			activity.findViewById<TextView>(R.id.textView_status).visibility = View.VISIBLE
			activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
			activity.findViewById<Button>(R.id.button_restore).isEnabled = true
			activity.findViewById<Button>(R.id.button_backup).isEnabled = true

			// An error's message replaces the status text; on success the activity redraws its
			// backup views instead.
			if (err != null) {
				activity.findViewById<TextView>(R.id.textView_status).text = err.message
			} else {
				activity.updateBackupViews()
			}
		} else
			activity.findViewById<ProgressBar>(R.id.progressBar).progress = progress
	}

}
