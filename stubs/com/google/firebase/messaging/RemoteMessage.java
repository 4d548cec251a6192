// Stand-in for com.google.firebase:firebase-messaging's RemoteMessage (Firebase Cloud Messaging, not served): the pushed extras.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }
}
