/*
 * Handles incoming SMS broadcasts: the PDUs are decoded and their bodies are joined per sender.
 * For each sender that is not blocked, one inbox row goes into the thread URI that Provider
 * resolves. After a successful insert it bumps a received counter, starts NotificationService with
 * the new row id and sends a local broadcast carrying the thread id. Data moves from the intent
 * extras into a map keyed by address, then into ContentValues and the content resolver.
 */
package com.soltetix.messenger

import messenger.messenger.messenger.messenger.R

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import android.telephony.SmsMessage

import com.soltetix.messenger.db.Provider

import app.ui2.PhoneFormatter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class SmsDeliverReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Without a "pdus" extra the broadcast is ignored entirely.
        val pdus = intent.extras?.get("pdus") ?: return

        // Keyed by originating address, so PDUs from one sender are concatenated in arrival order
        // while different senders in the same broadcast become separate rows.
        val messages = mutableMapOf<String, String>()

        for (pdu in pdus as Array<*>) {
            val format = intent.extras?.getString("format")
            val bytes = pdu as ByteArray
            // The overload taking the format extra is used only from API 23 onward.
            val msg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                SmsMessage.createFromPdu(bytes, format)
            else
                SmsMessage.createFromPdu(bytes)

            // A PDU with no originating address is dropped; two PDUs from one sender with bodies
            // "Hel" and "lo" end up as "Hello".
            msg.originatingAddress?.let { sender ->
                messages[sender] = (messages[sender] ?: "") + msg.messageBody
            }
        }

        messages.entries.forEach { (address, body) ->
            val normalizedAddress = PhoneFormatter.toE164(
                context,
                address
            )

            // Drop messages from blocked numbers when blocking is enabled
            if (context.resources.getBoolean(R.bool.filter)) {
                if (App.getApp(context).prefs.isChatBlocked(normalizedAddress)) {
                    App.logDebug(
                        SmsDeliverReceiver::class.java.simpleName + ".onReceive",
                        "Ignoring message from blocked number " + normalizedAddress
                    )
                    // Skips only this sender; other senders in the same broadcast are still
                    // stored.
                    return@forEach
                }
            }

            // The thread is looked up by the normalized address, while the ADDRESS column below
            // stores the raw sender string.
            val threadId = Provider.getThreadId(context, normalizedAddress)

            val values = ContentValues(10)
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX)
            values.put(Telephony.Sms.ADDRESS, address)
            values.put(Telephony.Sms.BODY, body)
            values.put("transport_type", 0)

            // The subscription id is written only when subscriptions has more than one entry. If neither
            // extra holds an Int or Long, -1 is stored.
            if (App.getApp(context).subscriptions.size > 1) {
                // Read the sub id from the "subscription" extra first
                var subId = -1L
                val subIdObj = intent.extras?.get("subscription")
                when (subIdObj) {
                    is Int -> subId = subIdObj.toLong()
                    is Long -> subId = subIdObj
                }

                // Fall back to the "subscription_id" extra
                if (subId == -1L) {
                    when (val id = intent.extras?.get("subscription_id")) {
                        is Int -> subId = id.toLong()
                        is Long -> subId = id
                    }
                }
                values.put(Telephony.Sms.SUBSCRIPTION_ID, subId)
            }

            // If insert returns null, no stats, notification or local broadcast follow for this
            // sender.
            context.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, threadId), values)?.let { uri ->
                App.logEvent(context, App.AnalyticsEvent.MessageReceived, "transport", "SMS", "type", "text/plain")

                // update stats
                val prefs = App.getApp(context).prefs.prefs
                // Read-then-write of the counter; apply commits asynchronously.
                prefs.edit().putInt("statsReceived", prefs.getInt("statsReceived", 0) + 1).apply()

                // Null when the returned URI has no path segments; the extra is still sent.
                val id: Long? = uri.lastPathSegment?.toLong()
                try {
                    context.startService(Intent(context, NotificationService::class.java).setAction("com.soltetix.messenger.ACTION_NOTIFY_MESSAGE").putExtra("com.soltetix.messenger.EXTRA_ID", id))
                } catch (e: Exception) {
                    // Starting the notification service may fail; the message is stored anyway
                }

                // Notify listeners about the new message
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.soltetix.messenger.ACTION_SMS_RECEIVED").putExtra("thread_id", threadId))
            }
        }
    }

}
