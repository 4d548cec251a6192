/*
 * When a step fails, asks the user for the source language instead and ignores the exception. The
 * choice goes to an OriginalLanguageCallback built with the same helper, activity and callback.
 */
package settings.translation;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.functions.Function1;
import messenger.messenger.messenger.messenger.R;

public final class ShowLanguagePickerOnFailure implements OnFailureListener {
    public final TranslationHelper owner;
    public final Activity activity;
    public final Function1 callback;

    public ShowLanguagePickerOnFailure(TranslationHelper owner, Activity activity, Function1 callback) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception exception) {
        // Unlike the success listeners, this runs without an isFinishing check.
        TranslationHelper.showLanguagePicker(activity, R.string.settings_translate_from, null,
                new OriginalLanguageCallback(owner, activity, callback));
    }
}
