/*
 * Failure handler for the downloaded-models lookup. It shows the helper's translate error for the
 * activity and ignores the exception.
 */
package settings.translation;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;

public final class RetryOnFailureListener implements OnFailureListener {
    public final TranslationHelper owner;
    public final Activity activity;

    public RetryOnFailureListener(TranslationHelper owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception exception) {
        // Goes straight to showTranslateError, with no dialog to dismiss.
        owner.showTranslateError(activity);
    }
}
