package settings.translation;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.soltetix.messenger.App;

import function.Callback;
import messenger.messenger.messenger.messenger.R;

public final class IdentifyLanguageSuccessListener implements OnSuccessListener {
    public final Activity activity;
    public final TranslationHelper owner;
    public final Callback callback;

    public IdentifyLanguageSuccessListener(Activity activity, TranslationHelper owner, Callback callback) {
        this.activity = activity;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is the identified language tag.
        String language = (String) result;
        // Nothing happens once the activity is finishing.
        if (!activity.isFinishing()) {
            // "und" means the language could not be identified, so let the user pick it
            if ("und".equals(language)) {
                TranslationHelper.Companion.showLanguagePicker(TranslationHelper.COMPANION, activity, R.string.settings_translate_from, null,
                        new SourceLanguageSelectedCallback(owner, activity, callback));
            } else {
                App.Companion.log("Translation.translate", "Identified original language as " + language);
                // Must be set before checkDownloadedModels, which compares downloaded models
                // against sourceLanguage.
                owner.sourceLanguage = language;
                owner.checkDownloadedModels(activity, callback);
            }
        }
    }
}
