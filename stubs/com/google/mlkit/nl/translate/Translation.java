// Stand-in for com.google.mlkit.nl.translate.Translation (ML Kit, not served on Maven Central):
// there is no on-device translation engine here, so every translation fails.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Translation {

    public static Translator getClient(TranslatorOptions options) {
        return new Translator();
    }

    public static class Translator {
        public Task<String> translate(String text) {
            return Tasks.forException(new UnsupportedOperationException("ML Kit translation is not available"));
        }
    }
}
