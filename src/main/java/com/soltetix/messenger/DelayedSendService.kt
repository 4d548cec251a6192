/*
 * Foreground service that sends stored messages of type 6 whose date has passed and arms one exact
 * alarm for the next. onStartCommand posts a low-priority notification and goes foreground before
 * the intent is queued; onHandleIntent then walks the rows oldest date first on the worker thread
 * and drops the notification when done.
 */
package com.soltetix.messenger

import android.app.IntentService
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.soltetix.messenger.chat.SendSmsTask
import com.soltetix.messenger.db.MmsHelper
import com.soltetix.messenger.db.Provider
import java.util.Date
import messenger.messenger.messenger.messenger.R
import app.messages.model.Message2 as Message

class DelayedSendService : IntentService("DelayedSendService") {
    public override fun onHandleIntent(intent: Intent?) {
        val query = getContentResolver().query(Provider.contentUri, null, "type=?", arrayOf("6"), "date")
        query?.use { cursor ->
            while (cursor.moveToNext()) {
                val message = Message(cursor)
                // Rows are date-ordered, so the first future row is the earliest; arming it and
                // breaking leaves later rows for the next run, which this alarm starts.
                if (message.date > System.currentTimeMillis()) {
                    App.logDebug("DelayedSendService.onHandleIntent", "Scheduling next delayed send at " + Date(message.date))
                    val app = App.getApp(this)
                    val date = message.date
                    val pendingIntent: PendingIntent
                    // From API 26 the alarm must start a foreground service, satisfied by
                    // startForeground in onStartCommand; request code 1 with FLAG_UPDATE_CURRENT
                    // reuses one PendingIntent.
                    if (Build.VERSION.SDK_INT >= 26) {
                        pendingIntent = PendingIntent.getForegroundService(this, 1, Intent(this, DelayedSendService::class.java), PendingIntent.FLAG_UPDATE_CURRENT or App.flagImmutable)
                    } else {
                        pendingIntent = PendingIntent.getService(this, 1, Intent(this, DelayedSendService::class.java), PendingIntent.FLAG_UPDATE_CURRENT or App.flagImmutable)
                    }
                    app.setExactAlarm(date, pendingIntent)
                    break
                } else {
                    App.logDebug("DelayedSendService.onHandleIntent", "Sending delayed message to " + message.address)
                    val transportType = message.transportType
                    if (transportType != 0) {
                        // Transport 1 sends as MMS only on API 21+; other non-zero types are
                        // skipped.
                        if (transportType == 1 && Build.VERSION.SDK_INT >= 21) {
                            message.loadMmsParts(this, false)
                            MmsHelper.sendMms(this, message)
                        }
                    } else {
                        // The SMS row is deleted before sending so a later pass cannot pick it
                        // again; the task runs synchronously here.
                        getContentResolver().delete(ContentUris.withAppendedId(Provider.contentUri, message.messageId), null, null)
                        SendSmsTask(this, message.threadId, message.address ?: "", message.body ?: "", message.subId).doInBackground()
                    }
                }
            }
        }
        stopForeground(true)
    }

    public override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationBuilder = NotificationCompat.Builder(this, "persistent")
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
        notificationBuilder.setContentTitle(getString(R.string.chat_attach_schedule))
        notificationBuilder.setContentText(getString(R.string.chat_message_statusPending))
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
        startForeground(4, notificationBuilder.build())
        return super.onStartCommand(intent, flags, startId)
    }
}
