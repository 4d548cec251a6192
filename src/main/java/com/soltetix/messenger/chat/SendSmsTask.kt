/*
 * Stores an outgoing SMS in Provider's thread URI, or reuses an existing row, then either sends it
 * or leaves it for later. A message scheduled in the future gets its own row type and starts
 * DelayedSendService. Otherwise the body is split into parts and sent through SmsManager with
 * PendingIntents aimed at the two nested receivers. Those receivers later rewrite the row's status
 * from the radio callbacks. The caller must set existingMessageId before execute for it to take
 * effect.
 */
package com.soltetix.messenger.chat

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SmsMessage
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.soltetix.messenger.App
import com.soltetix.messenger.DelayedSendService
import com.soltetix.messenger.db.Provider
import java.lang.ref.WeakReference

open class SendSmsTask(context: Context, val threadId: Long, val recipientNumber: String, val messageBody: String,
                  val subscriptionId: Int, val scheduledTime: Long = 0) : AsyncTask<Unit, Unit, Uri?>() {

    /**
     * Holds the context weakly. The background work uses only its application context.
     */
    val contextRef = WeakReference(context)

    /**
     * Non-zero means the row with this id is reused and no new row is inserted.
     */
    var existingMessageId = 0L

    public override fun doInBackground(vararg p0: Unit): Uri? {
        // If the context has been collected, the task cancels itself and produces null.
        val contextReference = contextRef.get()?.applicationContext ?: run { cancel(false); return null }
        // With the default scheduledTime of 0 this is always false, so the message is sent at
        // once.
        val delayedSending = (scheduledTime > System.currentTimeMillis())

        // The insert may yield null. The PendingIntents then carry no data, and both receivers
        // return early.
        val messageUri: Uri? =
            if (existingMessageId != 0L) ContentUris.withAppendedId(Provider.contentUri, existingMessageId)
            else ContentValues(10).apply {
                put("type", if (delayedSending) 6 else 2)
                put("status", 32)
                put("address", recipientNumber)
                put("date", if (delayedSending) scheduledTime else System.currentTimeMillis())
                put("body", messageBody)
                put("transport_type", 0)
                // A subscriptionId of -1 leaves sub_id out of the row.
                if (subscriptionId != -1) put("sub_id", subscriptionId)
            }.run { contextReference.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, threadId), this) }

        // A scheduled message is only stored here. No SmsManager call is made.
        if (delayedSending) {
            contextReference.startService(Intent(contextReference, DelayedSendService::class.java))
            return messageUri
        }

        // A null or empty split cancels the task, and any row already inserted stays in place.
        val messageParts = SmsManager.getDefault().divideMessage(messageBody)?.takeIf { it.isNotEmpty() } ?: run { cancel(false); return null }

        val sentIntents = ArrayList<PendingIntent>()
        val deliveryIntents = ArrayList<PendingIntent>()
        // Adds one sent intent per part, plus delivery intents only when delivery reports are on;
        // otherwise an empty list is passed. Every part uses request code 1 and the same data, so
        // the system returns matching PendingIntents for them.
        for (i in 0 until messageParts.size) {
            sentIntents.add(PendingIntent.getBroadcast(contextReference, 1,
                Intent(contextReference, MessageSentReceiver::class.java).setData(messageUri), App.flagMutable))
            if (App.getApp(contextReference).prefs.isDeliveryReport) deliveryIntents.add(PendingIntent.getBroadcast(contextReference, 1,
                Intent(contextReference, MessageDeliveredReceiver::class.java).setData(messageUri), App.flagMutable))
        }

        // Uses the default manager for -1, for 0 and below API 22, where
        // getSmsManagerForSubscriptionId does not exist.
        val smsManager = if ((subscriptionId == -1) || (subscriptionId == 0) || Build.VERSION.SDK_INT < 22) SmsManager.getDefault() else SmsManager.getSmsManagerForSubscriptionId(subscriptionId)

        try {
            smsManager.sendMultipartTextMessage(recipientNumber, null, messageParts, sentIntents, deliveryIntents)
            App.logEvent(contextReference, App.AnalyticsEvent.SmsSent)
            // The counter is bumped both in stored preferences and in the in-memory statsSent
            // field.
            App.getApp(contextReference).prefs.prefs.edit().putInt("statsSent", App.getApp(contextReference).prefs.prefs.getInt("statsSent", 0) + 1).apply()
            App.getApp(contextReference).prefs.statsSent++
            LocalBroadcastManager.getInstance(contextReference).sendBroadcast(Intent("com.soltetix.messenger.ACTION_SMS_SENT").putExtra(Intent.EXTRA_TEXT, messageBody))
        } catch (ex: Exception) { App.logError("SendSmsTask.doInBackground", ex) }

        // Takes the last path segment as the row id, so ".../42" registers 42. This runs even
        // after a send exception.
        messageUri?.lastPathSegment?.toLong()?.let { App.getApp(contextReference).secretChat.addMessage(threadId, it) }

        return messageUri
    }

    /**
     * Writes status 0 when the broadcast result is RESULT_OK, and 64 for any other result.
     */
    class MessageSentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val messageUri = intent.data ?: return

            ContentValues(1).apply { put("status", if (resultCode == Activity.RESULT_OK) 0 else 64) }.also { values ->
                with(context.contentResolver) { update(messageUri, values, null, null) }
            }
        }
    }

    /**
     * Needs the "pdu" and "format" extras and ignores the broadcast without them. Only a
     * status-report message sets status 2048.
     */
    class MessageDeliveredReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val messageUri = intent.data ?: return
            val pdu = intent.extras?.getByteArray("pdu") ?: return
            val format = intent.extras?.getString("format") ?: return
            val sms = if (Build.VERSION.SDK_INT >= 23) SmsMessage.createFromPdu(pdu, format) else SmsMessage.createFromPdu(pdu)

            if (!sms.isStatusReportMessage) return

            ContentValues(1).apply { put("status", 2048) }.also { values ->
                with(context.contentResolver) { update(messageUri, values, null, null) }
            }
        }
    }
}
