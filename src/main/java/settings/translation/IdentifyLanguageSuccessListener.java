/*
 * Receives the detected language code of the text to translate. If no language was identified, it
 * opens the source language picker with an OriginalLanguageCallback. Otherwise it records the code
 * as the helper's source language and asks RemoteModelManager for the downloaded translation
 * models. The flow then continues in CheckDownloadedModelsListener, or in RetryOnFailureListener
 * on failure. Everything is skipped if the activity is finishing.
 */
package settings.translation;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.soltetix.messenger.App;

import kotlin.jvm.functions.Function1;
import messenger.messenger.messenger.messenger.R;

public final class IdentifyLanguageSuccessListener implements OnSuccessListener {
    public final Activity activity;
    public final TranslationHelper owner;
    public final Function1 callback;

    public IdentifyLanguageSuccessListener(Activity activity, TranslationHelper owner, Function1 callback) {
        this.activity = activity;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The task result must be a String; a null result goes down the identified branch, since
        // "und".equals(null) is false.
        String language = (String) result;
        if (!activity.isFinishing()) {
            // "und" means the language could not be identified, so let the user pick it
            if ("und".equals(language)) {
                TranslationHelper.showLanguagePicker(activity, R.string.settings_translate_from, null,
                        new OriginalLanguageCallback(owner, activity, callback));
            } else {
                App.Companion.log("Translation.translate", "Identified original language as " + language);
                // Must be set before the downloaded models are checked, which compares downloaded models
                // against sourceLanguage.
                owner.sourceLanguage = language;
                // The model lookup is asynchronous, so the callback is carried along for the final
                // result to reach the original caller.
                RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel.class)
                        .addOnSuccessListener(new CheckDownloadedModelsListener(activity, owner, callback))
                        .addOnFailureListener(new RetryOnFailureListener(owner, activity));
            }
        }
    }
}
