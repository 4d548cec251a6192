/*
 * Handles a failed model download. It closes the progress dialog and shows an alert holding the
 * exception message and an OK button that does nothing.
 */
package settings.translation;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.soltetix.messenger.translate.SettingsTranslationActivity;

import messenger.messenger.messenger.messenger.R;

public final class DownloadModelFailureListener implements OnFailureListener {
    public final AlertDialog dialog;
    public final SettingsTranslationActivity activity;

    public DownloadModelFailureListener(AlertDialog dialog, SettingsTranslationActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception exception) {
        dialog.dismiss();
        // No isFinishing check runs here, unlike in DownloadModelSuccessListener; the alert uses
        // the activity as its context.
        new AlertDialog.Builder(activity).setTitle(R.string.settings_translate).setMessage(exception.getMessage())
                .setPositiveButton(R.string.app_ok, DefaultClickListener.INSTANCE).show();
    }
}
