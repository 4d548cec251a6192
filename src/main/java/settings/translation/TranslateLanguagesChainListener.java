/*
 * Continues a chain of model downloads one at a time. After a model finishes, it closes the dialog
 * and calls downloadModels again with the list minus its first entry, passing true to mark a
 * continued run. With ["de", "fr"], the first success leads to downloadModels(["fr"], true, ...).
 */
package settings.translation;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class TranslateLanguagesChainListener implements OnSuccessListener {
    public final AlertDialog dialog;
    public final Activity activity;
    public final TranslationHelper owner;
    public final List languages;
    public final Function1 callback;

    public TranslateLanguagesChainListener(AlertDialog dialog, Activity activity, TranslationHelper owner, List languages, Function1 callback) {
        this.dialog = dialog;
        this.activity = activity;
        this.owner = owner;
        this.languages = languages;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        dialog.dismiss();
        if (!activity.isFinishing()) {
            // Continue with the remaining languages
            owner.downloadModels(languages.subList(1, languages.size()), true, activity, callback);
        }
    }
}
