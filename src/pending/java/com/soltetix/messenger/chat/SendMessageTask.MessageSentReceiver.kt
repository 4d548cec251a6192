/*
 * Handles the sent-result broadcast for an SMS by marking the row at the intent's data URI
 * STATUS_COMPLETE on RESULT_OK. Any other result code marks it STATUS_FAILED. The outcome is
 * logged before the URI is checked, so a missing URI still logs.
 */
package com.soltetix.messenger.chat

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.Telephony

import l3.b_2

class MessageSentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        val status = if (resultCode == Activity.RESULT_OK) "sent" else "failed to send"
        b_2.t("MessageSentReceiver.onReceive", "Message " + intent.data + " " + status)

        val uri = intent.data ?: return

        val values = ContentValues(1)
        values.put(Telephony.Sms.STATUS, if (resultCode == Activity.RESULT_OK) Telephony.Sms.STATUS_COMPLETE else Telephony.Sms.STATUS_FAILED)
        context.contentResolver.update(uri, values, null, null)
    }
}
