/*
 * Receives the translated text and closes the progress dialog. If the activity is still alive, it
 * stores the text on the helper and invokes the callback with the helper, so the caller reads
 * translatedText from it.
 */
package settings.translation;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

public final class SetLanguageSuccessListener implements OnSuccessListener {
    public final AlertDialog dialog;
    public final Activity activity;
    public final TranslationHelper owner;
    public final Function1 callback;

    public SetLanguageSuccessListener(AlertDialog dialog, Activity activity, TranslationHelper owner, Function1 callback) {
        this.dialog = dialog;
        this.activity = activity;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        String text = (String) result;
        dialog.dismiss();
        if (!activity.isFinishing()) {
            // Stored before invoke, because the callback receives the helper and not the text.
            owner.translatedText = text;
            callback.invoke(owner);
        }
    }
}
