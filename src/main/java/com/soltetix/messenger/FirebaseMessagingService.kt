/*
 * Routes every push message and every token refresh to the same App.handlePush call, ignoring
 * payload and token.
 */
package com.soltetix.messenger

import com.google.firebase.messaging.RemoteMessage

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        App.getApp(this).handlePush()
    }

    override fun onNewToken(token: String) {
        App.getApp(this).handlePush()
    }
}
