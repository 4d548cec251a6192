/*
 * On a delivery broadcast, decodes the "pdu" extra and, if it is a status report, writes status
 * 2048 to the message row at the intent's data URI. The log line runs first; a missing URI,
 * extras, pdu or format then ends the call with no update.
 */
package com.soltetix.messenger.chat

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import android.telephony.SmsMessage

import l3.b_2

class MessageDeliveredReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        b_2.t("MessageDeliveredReceiver.onReceive", "Message " + intent.data + " delivered")

        val uri = intent.data ?: return

        val extras = intent.extras ?: return

        val pdu = extras.getByteArray("pdu") ?: return
        // The format is required even below API 23, where it is not passed to the decoder.
        val format = intent.extras?.getString("format") ?: return

        val msg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            SmsMessage.createFromPdu(pdu, format)
        else
            SmsMessage.createFromPdu(pdu)

        if (msg.isStatusReportMessage) {
            val values = ContentValues(1)
            values.put(Telephony.Sms.STATUS, 2048)
            context.contentResolver.update(uri, values, null, null)
        }
    }
}
