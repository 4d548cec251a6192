/*
 * On a failed step, closes the progress dialog and hands off to the helper's showTranslateError
 * for this activity.
 */
package settings.translation;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;

public final class DismissAndRetryListener implements OnFailureListener {
    public final AlertDialog dialog;
    public final TranslationHelper owner;
    public final Activity activity;

    public DismissAndRetryListener(AlertDialog dialog, TranslationHelper owner, Activity activity) {
        this.dialog = dialog;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception exception) {
        // The dialog is dismissed first; RetryOnFailureListener skips this step because it has no
        // dialog.
        dialog.dismiss();
        owner.showTranslateError(activity);
    }
}
