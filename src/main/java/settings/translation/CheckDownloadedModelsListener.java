/*
 * Runs once the set of downloaded translation models arrives, and decides whether translation can
 * start now or models must be downloaded first. It reads owner.sourceLanguage and
 * owner.targetLanguage, which must already be set. English counts as present, and each other
 * language is looked up in the model set. With both languages present it calls translate2;
 * otherwise it passes downloadModels a list of the one or two missing codes, source first. Nothing
 * happens if the activity is finishing.
 */
package settings.translation;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.soltetix.messenger.App;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class CheckDownloadedModelsListener implements OnSuccessListener {
    public final Activity activity;
    public final TranslationHelper owner;
    public final Function1 callback;

    public CheckDownloadedModelsListener(Activity activity, TranslationHelper owner, Function1 callback) {
        this.activity = activity;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be a set of TranslateRemoteModel; any other element type fails the cast
        // inside the loops.
        Set set = (Set) result;
        if (!activity.isFinishing()) {
            App.Companion.log("Translation.translate", "Checking downloaded models " + set);
            // English needs no downloaded model
            boolean sourceDownloaded = "en".equals(owner.sourceLanguage);
            if (!sourceDownloaded) {
                for (Object model : set) {
                    if (Objects.equals(((TranslateRemoteModel) model).getLanguage(), owner.sourceLanguage)) {
                        sourceDownloaded = true;
                        break;
                    }
                }
            }
            // Same lookup for the target language, stopping at the first match.
            boolean targetDownloaded = "en".equals(owner.targetLanguage);
            if (!targetDownloaded) {
                for (Object model : set) {
                    if (Objects.equals(((TranslateRemoteModel) model).getLanguage(), owner.targetLanguage)) {
                        targetDownloaded = true;
                        break;
                    }
                }
            }
            if (sourceDownloaded && targetDownloaded) {
                owner.translate2(activity, callback);
            } else {
                List list;
                // Both models are missing, so the list holds source then target, in that order.
                if (!sourceDownloaded && !targetDownloaded) {
                    String[] languages = new String[2];
                    String source = owner.sourceLanguage;
                    // An unset language throws NullPointerException here rather than putting null
                    // into the list.
                    Objects.requireNonNull(source);
                    languages[0] = source;
                    String target = owner.targetLanguage;
                    Objects.requireNonNull(target);
                    languages[1] = target;
                    list = kotlin.collections.CollectionsKt.listOf(languages);
                } else {
                    // Example: source "de", target "fr", set holding only the fr model gives
                    // sourceDownloaded false, targetDownloaded true, so the list is ["de"].
                    String missing;
                    if (sourceDownloaded) {
                        missing = owner.targetLanguage;
                    } else {
                        missing = owner.sourceLanguage;
                    }
                    Objects.requireNonNull(missing);
                    list = kotlin.collections.CollectionsKt.listOf(missing);
                }
                // The false flag marks this first call; TranslateLanguagesChainListener makes the
                // follow-up calls with true.
                owner.downloadModels(list, false, activity, callback);
            }
        }
    }
}
