// Stand-in for com.google.mlkit.nl.languageid.LanguageIdentification (ML Kit, not served on Maven Central):
// without the model every text is "und" (undetermined), so the user picks the language.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LanguageIdentification {

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }

    public static class LanguageIdentifier {
        public Task<String> identifyLanguage(String text) {
            return Tasks.forResult("und");
        }

        public void close() {
        }
    }
}
