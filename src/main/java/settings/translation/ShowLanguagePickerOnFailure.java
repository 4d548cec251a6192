package settings.translation;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;

import function.Callback;
import messenger.messenger.messenger.messenger.R;

public final class ShowLanguagePickerOnFailure implements OnFailureListener {
    public final TranslationHelper owner;
    public final Activity activity;
    public final Callback callback;

    public ShowLanguagePickerOnFailure(TranslationHelper owner, Activity activity, Callback callback) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception exception) {
        // When identification fails, the user picks the source language; this is the same path as
        // an "und" result.
        TranslationHelper.Companion.showLanguagePicker(TranslationHelper.COMPANION, activity, R.string.settings_translate_from, null,
                new SourceLanguageSelectedCallback(owner, activity, callback));
    }
}
