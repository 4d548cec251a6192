/*
 * Scans the provider for outgoing messages that match a fixed transport, type and status filter,
 * oldest first. Each one at least an hour old has its row deleted and is resent by SMS, or by MMS
 * when it has parts. At the first younger message it sets an exact alarm to start this service
 * again when that message turns an hour old, then stops scanning. onStartCommand puts the service
 * in the foreground before the intent reaches onHandleIntent, and onHandleIntent leaves the
 * foreground once the scan ends.
 */
package com.soltetix.messenger.telegram

import android.app.IntentService
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Intent
import android.os.Build
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.SendSmsTask
import com.soltetix.messenger.db.MmsHelper
import com.soltetix.messenger.db.Provider
import app.messages.model.Message2 as Message
import java.util.Date
import messenger.messenger.messenger.messenger.R

class FallbackSendService : IntentService(FallbackSendService::class.java.simpleName) {
    override fun onHandleIntent(intent: Intent?) {
        // Ordering by date ascending is what makes the break below correct: once one row is too
        // young, every following row is too.
        contentResolver.query(Provider.contentUri, null,
                "transport_type=4 AND type=2 AND (status=32 OR status=64 OR status=0)",
                null, "date")?.use { c ->
            while (c.moveToNext()) {
                val message = Message(c)
                // Only messages at least one hour old are resent.
                if (System.currentTimeMillis() - message.date >= DateUtils.HOUR_IN_MILLIS) {
                    // Parts are read while the row still exists; deleting it afterwards keeps the
                    // next run's query from selecting the same message again.
                    message.loadMmsParts(this, false)
                    contentResolver.delete(ContentUris.withAppendedId(Provider.contentUri, message.messageId), null, null)
                    App.get(this).getTelegram()
                    // A message with no parts goes out as plain SMS, with a null address or body
                    // sent as an empty string.
                    if (message.parts.isNullOrEmpty()) {
                        App.logDebug(FallbackSendService::class.java.simpleName + ".onHandleIntent",
                                "Falling back to SMS for message ${message.address}: ${message.body}")
                        val sendSmsTask = SendSmsTask(this, message.threadId, message.address
                                ?: "", message.body ?: "", message.subId, 0)
                        // Called directly, so the send runs synchronously on this service's worker
                        // thread.
                        sendSmsTask.doInBackground()
                    } else {
                        // The MMS path runs only on API 21 and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            App.logDebug(FallbackSendService::class.java.simpleName + ".onHandleIntent",
                                    "Falling back to MMS for message to ${message.address} (${message.parts!![0].mimeType})")
                            MmsHelper.insertMms(this, message, null)
                            MmsHelper.sendMms(this, message)
                        }
                    }
                } else {
                    // Example: a message dated 1,000,000 ms and checked at 2,000,000 ms is
                    // 1,000,000 ms old, under the 3,600,000 ms hour, so the alarm is set for
                    // 4,600,000 ms.
                    val triggerTime = message.date + DateUtils.HOUR_IN_MILLIS
                    var pi: PendingIntent
                    // From API 26 the alarm starts the service as a foreground service, which
                    // onStartCommand satisfies by calling startForeground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pi = PendingIntent.getForegroundService(this, 1, Intent(this, FallbackSendService::class.java),
                                App.flagImmutable or PendingIntent.FLAG_UPDATE_CURRENT)
                    } else {
                        pi = PendingIntent.getService(this, 1, Intent(this, FallbackSendService::class.java),
                                App.flagImmutable or PendingIntent.FLAG_UPDATE_CURRENT)
                    }
                    App.get(this).setExactAlarm(triggerTime, pi)
                    App.logDebug(FallbackSendService::class.java.simpleName + ".onHandleIntent",
                            "Scheduling next check at ${Date(triggerTime)}")
                    break
                }
            }
        }
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationBuilder = NotificationCompat.Builder(this, "persistent")
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.chat_attach_schedule))
                .setContentText(getString(R.string.chat_message_statusPending))
                .setPriority(NotificationCompat.PRIORITY_LOW)
        // Runs before super.onStartCommand queues the intent, so the service is already in the
        // foreground when the work begins.
        startForeground(4, notificationBuilder.build())

        return super.onStartCommand(intent, flags, startId)
    }
}
