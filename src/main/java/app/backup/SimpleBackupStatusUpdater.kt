/*
 * Applies (progress, error) reports to a SettingsBackupActivity's backup screen. On 100 or an
 * error, the status text shows, the bar hides and only the backup button is enabled again. An
 * error's message becomes the status text; success refreshes through refreshBackupView. Any other
 * value just moves the bar.
 */
package app.backup

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.soltetix.messenger.backup.SettingsBackupActivity
import messenger.messenger.messenger.messenger.R

class SimpleBackupStatusUpdater(private val activity: SettingsBackupActivity) :
	(Int, Exception?) -> Unit {
	override fun invoke(progress: Int, err: Exception?) {
		if (progress == 100 || err != null) {
			activity.findViewById<TextView>(R.id.textView_status).visibility = View.VISIBLE
			activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
			activity.findViewById<Button>(R.id.button_backup).isEnabled = true

			if (err != null) {
				activity.findViewById<TextView>(R.id.textView_status).text = err.message
			} else {
				SettingsBackupActivity.refreshBackupView(activity)
			}
		} else
			activity.findViewById<ProgressBar>(R.id.progressBar).progress = progress
	}

}
