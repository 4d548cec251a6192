// Stand-in for com.google.mlkit.common.model.RemoteModelManager (ML Kit, not served on Maven Central):
// no model can be downloaded here, so none is on the device and downloads fail.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Set;

public class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        return Tasks.forException(new UnsupportedOperationException("ML Kit models are not available"));
    }

    public Task<Void> deleteDownloadedModel(RemoteModel model) {
        return Tasks.forResult(null);
    }

    public <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> type) {
        return Tasks.forResult(Collections.<T>emptySet());
    }
}
