/*
 * Stores the backup frequency picked in a dialog, shows its label, reschedules the backup worker
 * and closes the dialog.
 */
package app.backup;

import android.content.DialogInterface;
import android.widget.TextView;

import com.soltetix.messenger.backup.BackupWorker;
import com.soltetix.messenger.backup.SettingsBackupActivity;

import messenger.messenger.messenger.messenger.R;

public final class FrequencyClickListener implements DialogInterface.OnClickListener {
	public final SettingsBackupActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which serves both as the stored preference value and as the index into frequencies, so
		// the label order must match the stored values.
		activity.getApp().getPrefs().prefs.edit().putInt("backupFrequency", which).apply();
        ((TextView)activity.findViewById(R.id.textView_frequency)).setText(activity.frequencies[which]);
        BackupWorker.scheduleBackup(activity, activity.getApp().getPrefs().getBackupFrequency());
        dialog.dismiss();
    }

	public FrequencyClickListener(SettingsBackupActivity activity) {
		this.activity = activity;
	}
}
