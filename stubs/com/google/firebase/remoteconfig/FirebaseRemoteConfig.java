// Stand-in for com.google.firebase:firebase-config (Firebase Remote Config, not served): no values are fetched, so every key reads its default.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Remote Config's default for a key without a value is false. */
    public boolean getBoolean(String key) {
        return false;
    }
}
