/*
 * Runs one of four click actions, chosen by the type code given at construction, after casting the
 * stored target to the screen that action needs. Type 0 starts a Drive backup from the backup
 * settings screen. When the user is not logged in, it clicks the backup switch instead. Otherwise
 * it disables both buttons, shows the progress bar at 0 and runs the backup on the AsyncTask
 * thread pool, with progress sent back through a Handler. Type 1 cancels a voice picker dialog,
 * type 2 hides the main screen's banner, and any other type opens the backup settings from the
 * profile screen.
 */
package app.backup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.ui.VoicePickerDialog;

import com.google.android.gms.tasks.Tasks;
import com.soltetix.messenger.backup.SettingsBackupActivity;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.main.ProfileActivity;

import messenger.messenger.messenger.messenger.R;

public final class BackupClickListener implements View.OnClickListener {
	public final int type;
	public final Object target;

	@Override
	public final void onClick(View p1) {
		switch(type) {
			case 0:	{
				SettingsBackupActivity activity = (SettingsBackupActivity)target;
				DriveBackupHelper backup = activity.backup;

				// Without a signed-in account no backup is started; a click on the backup switch
				// is simulated instead.
				if (!backup.isLoggedIn()) {
					((SwitchCompat)activity.findViewById(R.id.switch_backup)).performClick();
				} else {
					((TextView)activity.findViewById(R.id.textView_title)).setText(R.string.settings_backup_progress);
					((TextView)activity.findViewById(R.id.textView_status)).setVisibility(View.GONE);
					((ProgressBar)activity.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
					((Button)activity.findViewById(R.id.button_restore)).setEnabled(false);
					((Button)activity.findViewById(R.id.button_backup)).setEnabled(false);
					((ProgressBar)activity.findViewById(R.id.progressBar)).setProgress(0);
					backup = activity.backup;

					SimpleBackupStatusUpdater statusUpdater = new SimpleBackupStatusUpdater(activity);
					// Binds to the calling thread's looper, or to the main looper when that thread
					// has none, so the progress and error reports from SyncCallable run on that
					// thread.
					Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
					// Shows 0 progress with no error before the background work begins.
					statusUpdater.invoke(0, null);
					// The returned Task is not kept; failures reach the status updater only
					// through the ProgressErrorTask that SyncCallable posts.
					Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new SyncCallable(backup, handler, statusUpdater));
				}
				return;
			} case 1:	{
				VoicePickerDialog voice = (VoicePickerDialog) target;
				voice.cancel();
				return;
			} case 2:	{
				MainActivity activity = (MainActivity)target;
				((ConstraintLayout)activity.findViewById(R.id.layout_banner)).setVisibility(View.GONE);
				return;
			} default:	{
				ProfileActivity activity = (ProfileActivity)target;
				activity.startActivity(new Intent(activity, SettingsBackupActivity.class));
				return;
			}
		}
	}

	public BackupClickListener(Object target, int type) {
		this.type = type;
		this.target = target;
	}
}
