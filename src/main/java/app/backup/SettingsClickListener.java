/*
 * Runs one of five click actions, chosen by the type code, after casting the target to the
 * matching screen or dialog. Type 0 reacts to the backup switch's checked state. When checked, it
 * starts Google sign-in asking for email and the Drive appdata scope. When unchecked, it signs
 * out, replaces the backup helper, refreshes the views and reschedules the worker. Type 1 switches
 * the recipient search field to phone input, and type 2 dismisses a dialog. Type 3 opens AirMsg
 * from the main screen, and any other type opens lock settings from the profile screen; both first
 * record that the feature was seen.
 */
package app.backup;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.soltetix.messenger.airmsg.AirMsgActivity;
import com.soltetix.messenger.backup.BackupWorker;
import com.soltetix.messenger.backup.SettingsBackupActivity;
import com.soltetix.messenger.chat.RecipientInputActivity;
import com.soltetix.messenger.lock.SettingsLockActivity;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.main.ProfileActivity;

import messenger.messenger.messenger.messenger.R;

public final class SettingsClickListener implements View.OnClickListener {
	public final int type;
	public final Object target;

	@Override
	public final void onClick(View p1) {
		switch(type) {
			case 0:	{
				SettingsBackupActivity activity = (SettingsBackupActivity)target;
				if (((SwitchCompat)activity.findViewById(R.id.switch_backup)).isChecked()) {
					GoogleSignInOptions signInOptions = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
					GoogleSignInClient client = GoogleSignIn.getClient(activity.getApplicationContext(), signInOptions);
					// Request code 1 identifies this sign-in result when it returns to the
					// activity.
					activity.startActivityForResult(client.getSignInIntent(), 1);
				} else {
					// Signing out uses only the default options; no scopes are requested.
					GoogleSignInOptions signOutOptions = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).build();
					GoogleSignInClient signOutClient = GoogleSignIn.getClient(activity.getApplicationContext(), signOutOptions);
					signOutClient.signOut();
					// The new helper is in place before updateBackupViews runs.
					activity.backup = new DriveBackupHelper(activity);
					activity.updateBackupViews();
					// Passes frequency 0 directly rather than the stored backupFrequency
					// preference.
					BackupWorker.scheduleBackup(activity, 0);
				}
				return;
			} case 1:	{
				RecipientInputActivity activity = (RecipientInputActivity)target;
				((EditText)activity.findViewById(R.id.editText_search)).setInputType(InputType.TYPE_CLASS_PHONE);
				// Runs after the input type change so button visibility is recomputed for the
				// phone keypad.
				activity.updateButtonVisibility();
				return;
			} case 2:	{
				Dialog dialog = (Dialog)target;
				dialog.dismiss();
				return;
			} case 3:	{
				MainActivity activity = (MainActivity)target;
				activity.getApp().getPrefs().setFeatureSeen("airMsg");
				activity.startActivity(new Intent(activity, AirMsgActivity.class));
				return;
			} default:	{
				ProfileActivity activity = (ProfileActivity)target;
				activity.getApp().getPrefs().setFeatureSeen("lock");
				activity.startActivity(new Intent(activity, SettingsLockActivity.class));
				return;
			}
		}
	}

	public SettingsClickListener(Object target, int type) {
		this.type = type;
		this.target = target;
	}
}
