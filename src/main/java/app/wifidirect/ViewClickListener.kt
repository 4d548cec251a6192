/*
 * Routes clicks from four screens through one listener. Action 0 restarts the AirMsg link, 1
 * starts a Drive restore, 2 hides the main banner and reports the click, and any other value opens
 * wallpaper settings from the profile screen. The stored activity is cast to the type expected for
 * its action, so a mismatched pair throws ClassCastException on click.
 */
package app.wifidirect

import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.backup.BackupStatusUpdater
import app.backup.RestoreTask
import app.ui3.BaseAdActivity
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.model.File
import com.soltetix.messenger.airmsg.AirMsgActivity
import com.soltetix.messenger.backup.SettingsBackupActivity
import com.soltetix.messenger.main.MainActivity
import com.soltetix.messenger.main.ProfileActivity
import com.soltetix.messenger.main.SettingsWallpaperActivity
import messenger.messenger.messenger.messenger.R

// Shared click handler; action selects which screen the clicked view belongs to
class ViewClickListener(activity: BaseAdActivity, private val action: Int): View.OnClickListener {
    private val target: Any = activity

    override fun onClick(v: View) {

        when (action) {
            0 -> {
                val activity = target as AirMsgActivity
                activity.getApp().airMsg.restart()
            }
            1 -> {
                val activity = target as SettingsBackupActivity
                // The screen switches to its restore-in-progress look and both buttons are
                // disabled before any work starts, so another restore or backup cannot be launched
                // from them meanwhile.
                activity.findViewById<TextView>(R.id.textView_title).setText(R.string.settings_backup_restore_progress)
                activity.findViewById<TextView>(R.id.textView_status).visibility = View.GONE
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                activity.findViewById<Button>(R.id.button_restore).isEnabled = false
                activity.findViewById<Button>(R.id.button_backup).isEnabled = false
                activity.findViewById<ProgressBar>(R.id.progressBar).progress = 0

                val backup = activity.backup
                // The Drive file to restore comes from the restore button's tag, which must be set
                // before this click or the cast fails.
                val file = activity.findViewById<Button>(R.id.button_restore).tag as File
                val statusUpdater = BackupStatusUpdater(activity)
                val drive = backup.drive
                // Without a Drive client, the status updater gets an error at progress 0 and no
                // restore runs.
                if (drive == null) {
                    statusUpdater(0, Exception("Not logged in"))
                }
                else {
                    // RestoreTask runs on the thread pool and receives this main-looper Handler.
                    val handler = Handler(Looper.getMainLooper())
                    statusUpdater(0, null)
                    Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, RestoreTask(backup, file, statusUpdater, handler, drive))
                }
            }
            2 -> {
                val activity = target as MainActivity
                activity.findViewById<ConstraintLayout>(R.id.layout_banner).visibility = View.GONE
                activity.getApp().handleBannerClick(activity, 1)
            }
            else -> {
                val activity = target as ProfileActivity
                // Marks the wallpaper feature as seen before opening its settings screen.
                activity.getApp().prefs.setFeatureSeen("wallpaper")
                activity.startActivity(Intent(activity, SettingsWallpaperActivity::class.java))
            }
        }

    }

}
