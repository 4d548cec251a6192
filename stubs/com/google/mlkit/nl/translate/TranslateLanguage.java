// Stand-in for com.google.mlkit.nl.translate.TranslateLanguage (ML Kit, not served on Maven Central).
package com.google.mlkit.nl.translate;

public class TranslateLanguage {

    /** The tag itself for a language code such as "de"; null for anything else. */
    public static String fromLanguageTag(String languageTag) {
        if (languageTag == null || !languageTag.matches("[a-z]{2,3}")) return null;
        return languageTag;
    }
}
