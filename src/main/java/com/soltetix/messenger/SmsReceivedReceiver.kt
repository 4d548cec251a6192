package com.soltetix.messenger

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.db.SyncService
import app.ui2.PhoneFormatter

class SmsReceivedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = App.getApp(context)
        // Handles messages only when another app is the default SMS app, which stores incoming
        // messages itself. The thread is synced from the system store before it is queried.
        if (!app.isDefaultSmsApp() && app.hasRequiredPermissions()) {
            // There is one entry per PDU, so the parts of a multipart message are reduced to one
            // entry per sender before the sync and notification.
            for (message in Telephony.Sms.Intents.getMessagesFromIntent(intent).distinctBy { it.originatingAddress }) {
                var phone = message.originatingAddress
                if (phone == null) continue
                // The block check uses the address after E.164 formatting.
                phone = PhoneFormatter.toE164(context, phone)
                if (app.prefs.isChatBlocked(phone)) continue
                val dbThreadId = Provider.getThreadId(context, phone)
                SyncService.syncThread(context, dbThreadId)
                // Find the first message in thread. That should be the latest message that was added.
                val messageId: Long? = context.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, dbThreadId), arrayOf("_id"), null, null, "date DESC")?.use { cursor ->
                    if (cursor.moveToNext()) cursor.getLong(0) else null
                }
                // A thread that is still empty after the sync produces no notification.
                if (messageId == null) continue
                App.logDebug("SmsReceivedReceiver.onReceive", "Notifying message $messageId")
                context.startService(Intent(context, NotificationService::class.java).setAction("com.soltetix.messenger.ACTION_NOTIFY_MESSAGE").putExtra("com.soltetix.messenger.EXTRA_ID", messageId))

                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.soltetix.messenger.ACTION_SMS_RECEIVED").putExtra("thread_id", dbThreadId))
            }
        }
    }
}
