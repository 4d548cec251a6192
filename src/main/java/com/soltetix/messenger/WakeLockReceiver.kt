/*
 * For each broadcast, starts a WapDeliverReceiver.StoreDownloadedMmsTask with the intent and the
 * constructor's wake lock, on AsyncTask's thread pool so tasks can run in parallel.
 */
package com.soltetix.messenger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.PowerManager

class WakeLockReceiver(val wakeLock: PowerManager.WakeLock): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        WapDeliverReceiver.StoreDownloadedMmsTask(context, wakeLock).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent)
    }
}
