/*
 * Handles a tap on a language row in the translation settings screen, toggling whether that
 * language's translation model is on the device. The enabled flag chooses between delete and
 * download, and position indexes TranslationHelper.LANGUAGES for the language tag. Both paths show
 * a progress dialog that cannot be cancelled and start an asynchronous RemoteModelManager call.
 * The dialog and activity go to the success and failure listeners, which dismiss the dialog and
 * then either update downloadedCodes or show an error.
 */
package settings.translation;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.soltetix.messenger.App;
import com.soltetix.messenger.translate.SettingsTranslationActivity;

import java.util.Objects;

import messenger.messenger.messenger.messenger.R;

public final class ModelActionClickListener implements View.OnClickListener {
    public final boolean enabled;
    public final SettingsTranslationActivity activity;
    public final int position;

    /**
     * enabled is final, so the action is fixed when the listener is built; a row whose model state
     * changes needs a new listener to switch the action.
     */
    public ModelActionClickListener(boolean enabled, SettingsTranslationActivity activity, int position) {
        this.enabled = enabled;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (enabled) {
            // Model is present: delete it
            String lang = TranslationHelper.LANGUAGES[position].getFirst();
            // Not cancelable, so the user cannot close the progress dialog; only the success or
            // failure listener dismisses it.
            AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false)
                    .setView(R.layout.dialog_progress).show();
            Window window = dialog.getWindow();
            if (window != null) {
                // Colour 0 is fully transparent, so the default dialog background is replaced and
                // only the dialog_progress layout shows.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            App.Companion.log("SettingsTranslationActivity.deleteModel", "Deleting " + lang);
            RemoteModelManager manager = RemoteModelManager.getInstance();
            // Converts the tag to the ML Kit language constant; requireNonNull makes an
            // unsupported tag fail at once with NullPointerException.
            String language = TranslateLanguage.fromLanguageTag(lang);
            Objects.requireNonNull(language);
            manager.deleteDownloadedModel(new TranslateRemoteModel.Builder(language).build())
                    .addOnSuccessListener(new DeleteModelSuccessListener(dialog, activity, lang))
                    .addOnFailureListener(new DeleteModelFailureListener(dialog, activity));
        } else {
            // Model is missing: download it
            String lang = TranslationHelper.LANGUAGES[position].getFirst();
            AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false)
                    .setView(R.layout.dialog_progress).show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            App.Companion.log("SettingsTranslationActivity.downloadModel", "Downloading " + lang);
            RemoteModelManager manager = RemoteModelManager.getInstance();
            // Same conversion and null check as on the delete path.
            String language = TranslateLanguage.fromLanguageTag(lang);
            Objects.requireNonNull(language);
            // A DownloadConditions.Builder with no requirements set, so the download is not
            // limited to Wi-Fi or charging.
            manager.download(new TranslateRemoteModel.Builder(language).build(), new DownloadConditions.Builder().build())
                    .addOnSuccessListener(new DownloadModelSuccessListener(dialog, activity, lang))
                    .addOnFailureListener(new DownloadModelFailureListener(dialog, activity));
        }
    }
}
