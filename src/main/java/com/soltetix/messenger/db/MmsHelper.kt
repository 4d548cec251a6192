/*
 * Stores outgoing MMS messages in the system MMS provider and sends them through SmsManager.
 * insertMms writes the message row, its address and each part, either inline or on the thread pool
 * when a callback is given. sendMms builds a SendReq PDU from the message text and attachments,
 * writes it to a temp file exposed through a FileProvider URI and sends it with a PendingIntent
 * aimed at MmsSentReceiver. That intent carries the message URI, thread id and temp file path, so
 * the receiver can update the row, record the message and delete the file once the carrier
 * answers.
 */
package com.soltetix.messenger.db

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
import android.os.Bundle
import android.provider.Telephony
import android.telephony.SmsManager
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.mms.InvalidHeaderValueException
import com.google.android.mms.pdu_alt.EncodedStringValue
import com.google.android.mms.pdu_alt.PduBody
import com.google.android.mms.pdu_alt.PduComposer
import com.google.android.mms.pdu_alt.PduHeaders
import com.google.android.mms.pdu_alt.PduParser
import com.google.android.mms.pdu_alt.PduPart
import com.google.android.mms.pdu_alt.SendConf
import com.google.android.mms.pdu_alt.SendReq
import com.soltetix.messenger.App
import app.messages.model.Message2 as Message
import workers.MmsInsertTask
import java.io.File
import java.util.UUID

class MmsHelper {
    /**
     * The result code is the one the system attaches when it fires the sent PendingIntent from
     * sendMms.
     */
    class MmsSentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any code other than RESULT_OK logs, marks the row failed (STATUS_FAILED, as the SMS
            // sender does) and deletes the temp PDU file.
            if (resultCode == Activity.RESULT_OK) {
                intent.data?.let {
                    val values = ContentValues(1)
                    values.put("type", 2)
                    values.put("status", 0)
                    // The carrier's reply PDU, if present, is parsed; only a SendConf carries the
                    // server message id stored as m_id.
                    val pdu = intent.getByteArrayExtra(SmsManager.EXTRA_MMS_DATA)?.let { data ->
                        PduParser(
                            data,
                            false
                        ).parse()
                    }
                    if (pdu is SendConf) {
                        pdu.messageId?.let {
                            values.put("m_id", String(it, Charsets.UTF_8))
                        }
                    }
                    // A failed row update is ignored, so the temp file is still deleted and the
                    // message still recorded.
                    try {
                        context.contentResolver.update(it, values, null, null)
                    } catch (e: Exception) {
                    }
                    // The temp PDU file is deleted here on success.
                    intent.getStringExtra("file_path")?.let { File(it).delete() }
                    // The row id is taken from the message URI's last path segment and filed under
                    // the thread id from the extras.
                    App.getApp(context).secretChat.addMessage(
                        intent.getLongExtra("threadId", 0),
                        it.lastPathSegment?.toLong() ?: 0L
                    )
                }
                // As the SMS sender does: the coins and the achievements count a sent MMS
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.soltetix.messenger.ACTION_MMS_SENT"))
            } else {
                App.logDebug("MmsHelper.MmsSentReceiver", "MMS send failed: $resultCode")
                intent.data?.let { context.contentResolver.update(it, ContentValues(1).apply { put("status", Telephony.Sms.STATUS_FAILED) }, null, null) }
                intent.getStringExtra("file_path")?.let { File(it).delete() }
            }
        }
    }

    companion object {
        /**
         * With no callback, the insert runs on the calling thread and returns the new message URI,
         * or null if the message row cannot be created. With a callback, the work goes to
         * MmsInsertTask on the thread pool and null is returned at once.
         */
        fun insertMms(
            context: Context, msg: Message,
            callback: ((Uri?) -> Unit)?
        ): Uri? {
            if (callback == null) {
                val values = ContentValues().apply {
                    put(Telephony.Mms.THREAD_ID, msg.threadId)
                    put(Telephony.Mms.MESSAGE_BOX, msg.type)
                    put(Telephony.Mms.MESSAGE_TYPE, PduHeaders.MESSAGE_TYPE_SEND_REQ)
                    // The provider stores seconds, so a date of 5000 ms becomes 5.
                    put(Telephony.Mms.DATE, msg.date / 1000)
                    put(Telephony.Mms.READ, if (msg.read) 1 else 0)
                    put(Telephony.Mms.SEEN, if (msg.read) 1 else 0)
                    put(Telephony.Mms.STATUS, msg.status)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                        put(Telephony.Mms.SUBSCRIPTION_ID, msg.subId)
                }
                val insert =
                    context.contentResolver.insert(Telephony.Mms.CONTENT_URI, values) ?: return null
                // The numeric id is needed to build the addr and part URIs below.
                val l = insert.lastPathSegment?.toLongOrNull() ?: return null
                ContentValues().apply {
                    put(Telephony.Mms.Addr.ADDRESS, msg.address)
                    // 106 is the IANA MIBenum for UTF-8.
                    put(Telephony.Mms.Addr.CHARSET, "106")
                    put(
                        Telephony.Mms.Addr.TYPE,
                        if (msg.type == Telephony.Mms.MESSAGE_BOX_INBOX) PduHeaders.FROM else PduHeaders.TO
                    )
                }.let {
                    context.contentResolver.insert(Uri.parse("content://mms/$l/addr"), it)
                }
                // A part whose row insert returns null is skipped without its data being written.
                msg.parts?.forEach {
                    ContentValues().apply {
                        put(Telephony.Mms.Part.MSG_ID, l)
                        put(Telephony.Mms.Part.CONTENT_TYPE, it.mimeType)
                        // Every part gets a content id from the current time, so parts inserted in
                        // the same millisecond share one id.
                        put(
                            Telephony.Mms.Part.CONTENT_ID,
                            "<${System.currentTimeMillis()}>"
                        )
                    }.let { values ->
                        context.contentResolver.insert(Uri.parse("content://mms/$l/part"), values)
                            ?.let { uri -> context.contentResolver.openOutputStream(uri) }
                            ?.use { os -> os.write(it.data) }
                    }
                }
                // Runs only after the row, address and parts are all written, so the sync sees the
                // whole message.
                SyncService.syncThread(context, msg.threadId)
                return insert
            } else {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(MmsInsertTask(context, msg, callback))
                return null
            }
        }

        /**
         * The receiver later updates the row at Provider.contentUri plus msg.messageId, so that id
         * must already identify the stored message.
         */
        fun sendMms(context: Context, msg: Message) {
            val contentUri =
                ContentUris.withAppendedId(Provider.contentUri, msg.messageId)
            // When the preference is on, the delivery-report header is set to yes further down.
            val group = App.getApp(context).prefs.isDeliveryReport
            val body = PduBody()
            var size = 0L
            // The text part goes first and is encoded as UTF-8 with charset 106.
            if (msg.body != null && msg.body != "") {
                val part = PduPart()
                part.setCharset(106)
                part.setContentType("text/plain".toByteArray())
                part.setContentLocation("text".toByteArray())
                part.setContentId("text".toByteArray())
                part.setData(msg.body?.toByteArray())
                size += part.data.size
                body.addPart(part)
            }
            msg.parts?.withIndex()?.forEach {
                // Attachment names combine the time and the index, e.g. "mms1700_0" and
                // "mms1700_1", so parts built in the same millisecond stay distinct.
                val name = "mms" + System.currentTimeMillis() + '_' + it.index
                val part = PduPart()
                part.setContentType(it.value.mimeType.toByteArray())
                part.setContentLocation(name.toByteArray())
                part.setContentId(name.toByteArray())
                part.setData(it.value.data)
                size += part.data.size
                body.addPart(part)
            }
            // The SMIL layout references only the first part, which is the text part when there is
            // a body and otherwise the first attachment.
            val smil = body.getPart(0).let {
                "<smil xmlns=\"http://www.w3.org/2001/SMIL20/Language\"><head><layout/></head><body><par dur=\"8000ms\"><img src=\"${it.generateLocation()}\"/></par></body></smil>"
            }
            PduPart().run {
                setContentId("smil".toByteArray())
                setContentLocation("smil.xml".toByteArray())
                setContentType("application/smil".toByteArray())
                setData(smil.toByteArray())
                // Inserted at index 0 after it is built, so the SMIL becomes the first part while
                // still pointing at the part it was built from.
                body.addPart(0, this)
                size += this.data.size
            }
            val req = SendReq()
            req.addTo(EncodedStringValue(msg.address))
            req.setDate(System.currentTimeMillis() / 1000)
            req.setBody(body)
            // The size is the sum of all part data, e.g. 2 bytes of text, a 1000-byte image and
            // the SMIL length.
            req.setMessageSize(size)
            req.setMessageClass("personal".toByteArray())
            req.setExpiry(7 * 86400L) // 1 week
            try {
                req.setPriority(PduHeaders.PRIORITY_NORMAL)
                req.setReadReport(PduHeaders.VALUE_NO)
                req.setDeliveryReport(PduHeaders.VALUE_NO)
                // This second call overwrites the previous one, so the preference decides the
                // final value.
                req.setDeliveryReport(if (group) PduHeaders.VALUE_YES else PduHeaders.VALUE_NO)
            } catch (e: InvalidHeaderValueException) {
            }
            val extension = ".jpg"
            val imagesDir = File(context.filesDir, "images")
            if (!imagesDir.exists()) {
                imagesDir.mkdirs()
            }

            // The extension is already dotted, so the name is a random UUID plus ".jpg".
            val fileName = UUID.randomUUID().toString() +
                    if (extension.startsWith(".")) extension else ".$extension"
            val tempFile = File(imagesDir, fileName)

            // The data URI makes each message's PendingIntent distinct, so FLAG_UPDATE_CURRENT
            // refreshes extras only for a resend of the same message.
            val intent = Intent(context, MmsSentReceiver::class.java)
                .setData(contentUri)
                .putExtra("threadId", msg.threadId)
                .putExtra("file_path", tempFile.path)
            val sentPI = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or App.flagMutable
            )
            // The PDU is written to disk before the URI is handed to SmsManager, which reads it
            // from that URI.
            val pdu = PduComposer(context, req).make()
            tempFile.outputStream().buffered().use {
                it.write(pdu)
                it.flush()
            }
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws.
            val contentUri2 = FileProvider.getUriForFile(
                context,
                "messenger.messenger.messenger.messenger.fileprovider",
                tempFile
            )

            val carrierConfig = Bundle()
            // These carrier overrides turn off group MMS and cap the message at 300 * 1024 =
            // 307200 bytes.
            carrierConfig.putBoolean(SmsManager.MMS_CONFIG_GROUP_MMS_ENABLED, false)
            carrierConfig.putInt(SmsManager.MMS_CONFIG_MAX_MESSAGE_SIZE, 300 * 1024)
            // A subId of -1, or an API level below LOLLIPOP_MR1, falls back to the default
            // SmsManager.
            val subId = msg.subId
            (if (subId != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                SmsManager.getSmsManagerForSubscriptionId(subId) else SmsManager.getDefault())
                .sendMultimediaMessage(context, contentUri2, null, carrierConfig, sentPI)
        }
    }
}
