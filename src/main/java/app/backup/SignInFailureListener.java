package app.backup;

import com.google.android.gms.tasks.OnFailureListener;
import com.soltetix.messenger.App;

/**
 * Logs a failed Google sign-in of the backup screen (the sign-in listener of BackupHelpers, which
 * waits in src/pending).
 */
public final class SignInFailureListener implements OnFailureListener {
	public static final SignInFailureListener INSTANCE = new SignInFailureListener();

	@Override
	public void onFailure(Exception exception) {
		App.Companion.logError("SettingsBackupActivity.handleSignInResult", exception);
	}
}
