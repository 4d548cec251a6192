package com.soltetix.messenger.db

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered only while SyncService runs a full sync; being registered is all it does, so that
 * SyncService.notifyRunning finds a receiver.
 */
class RunningReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
