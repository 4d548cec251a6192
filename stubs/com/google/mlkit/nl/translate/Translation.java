// Stand-in for com.google.mlkit.nl.translate.Translation (ML Kit, not served on Maven Central): there is no translation
// engine here; the "translation" of a text is the text behind its target language tag, e.g. "[de] Good morning".
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Translation {

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }

    public static class Translator {
        private final TranslatorOptions options;

        Translator(TranslatorOptions options) {
            this.options = options;
        }

        public Task<String> translate(String text) {
            return Tasks.forResult("[" + options.targetLanguage + "] " + text);
        }

        public void close() {
        }
    }
}
