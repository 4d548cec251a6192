// Stand-in for com.google.mlkit.common.model.RemoteModelManager (ML Kit, not served on Maven Central): nothing is fetched;
// a translation model counts as on the device from its download until it is deleted (for as long as the app runs).
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.LinkedHashSet;
import java.util.Set;

public class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();
    private final Set<String> downloaded = new LinkedHashSet<>();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        downloaded.add(((TranslateRemoteModel) model).getLanguage());
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> deleteDownloadedModel(RemoteModel model) {
        downloaded.remove(((TranslateRemoteModel) model).getLanguage());
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> type) {
        Set<T> models = new LinkedHashSet<>();
        for (String language : downloaded) models.add((T) new TranslateRemoteModel.Builder(language).build());
        return Tasks.forResult(models);
    }
}
