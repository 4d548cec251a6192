/*
 * Sends one image from a chat thread as an MMS to a single number on a background thread and
 * reports the outcome. doInBackground loads the image as a bitmap and picks a MIME type, then
 * sendMmsMessage encodes it into parts and buildSendRequest assembles those parts with a SMIL
 * part. sendMmsMessage then stores the message in the system outbox, forces it into this task's
 * thread, syncs it into the app provider, writes the encoded request to a temp file and hands that
 * file to SmsManager. MmsSentReceiver later gets the result through a PendingIntent that carries
 * the row URI, thread id and temp file path, updates the row, and deletes the file. onPostExecute
 * only tracks and broadcasts a send that started, not one that was delivered.
 */
package com.soltetix.messenger.chat

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Telephony
import android.telephony.SmsManager
import android.text.TextUtils
import android.util.Log

import c.b.a.c_2
import c.b.a.r.h_2

import c.c.b.d.a_2
import c.c.b.d.b_2
import c.c.b.d.d.e_2
import c.c.b.d.d.j_2
import c.c.b.d.d.n
import c.c.b.d.d.o
import c.c.b.d.d.p
import c.c.b.d.d.u
import c.c.b.d.d.v

import com.bumptech.glide.load.q.c.k_2
import com.soltetix.messenger.AppLog
import com.soltetix.messenger.AppLog.AppEvent
import com.soltetix.messenger.db.MessageProvider
import com.soltetix.messenger.db.SyncService
import com.soltetix.messenger.utils.TempFileFactory

import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference

/**
 * Runs a single send; the result is the thread's URI, or null if the context is gone or sending
 * threw.
 */
open class SendMmsTask(
        context: Context,
        private val threadId: Long,
        private val number: String,
        private val imageUri: Uri
) : AsyncTask<Unit, Unit, Uri?>() {

    companion object {
        /**
         * Broadcast locally by onPostExecute once a send has started, not after the carrier
         * accepts it.
         */
        const val ACTION_MMS_SENT = "com.soltetix.messenger.ACTION_MMS_SENT"
    }
    
    /**
     * Held weakly so a pending task does not keep an Activity alive; every use returns early or
     * skips its work once the context is collected.
     */
    private val contextRef = WeakReference<Context>(context)
    
    /**
     * If the context is already collected this returns null, and onPostExecute then does nothing.
     */
    override fun doInBackground(vararg params: Unit): Uri? {
        val context = contextRef.get() ?: return null
        
        val bitmap = c_2.e(context).b().a(imageUri).a(h_2().a(true)
                .a(com.bumptech.glide.load.o.j_2.a)
                .a(1024)
                .a(k_2.c)).K().get()
        
        // For a file URI the type comes from the extension, so "/sdcard/a.jpg" gives "image/jpg";
        // that is not "image/png", so the image is compressed as JPEG.
        val mimeType = when (imageUri.scheme) {
            ContentResolver.SCHEME_CONTENT -> context.contentResolver.getType(imageUri)
            ContentResolver.SCHEME_ANDROID_RESOURCE -> "image/png"
            else -> "image/" + File(imageUri.path).extension
        }
        
        AppLog.services.log("SendMmsTask.doInBackground", "Image type is $mimeType")
        try {
            // The empty body and null subject mean the request has no text part and no subject
            // header.
            sendMmsMessage(context, "", arrayOf(number), arrayOf(bitmap), arrayOf(mimeType), null)
        } catch (ex: Exception) {
            return null
        }
        
        // sendMmsMessage logs and rethrows its exceptions, so this uri is returned only when the
        // send started.
        return ContentUris.withAppendedId(MessageProvider.uris.threadsUri(), threadId)
    }
    
    /**
     * Runs on the main thread; a null result means the send failed or the context was gone, so
     * nothing is tracked or broadcast.
     */
    override fun onPostExecute(result: Uri?) {
        val context = contextRef.get() ?: return
        if (result != null) {
            AppLog.services.trackEvent(context, AppEvent.MmsSent)
            
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent(ACTION_MMS_SENT))
        }
    }
    
    /**
     * Throws any failure back to doInBackground after logging it and deleting the temp file if one
     * was created.
     */
    private fun sendMmsMessage(
            context: Context,
            body: String?,
            addresses: Array<String>,
            images: Array<Bitmap>,
            imageMimeTypes: Array<String>,
            subject: String?
    ) {
        val parts = ArrayList<b_2>()
        
        // Both null and empty text skip the text part, so image-only messages carry no empty text
        // entry.
        if (body != null && body != "") {
            val part = b_2()
            part.a = "text"
            part.b = "text/plain"
            part.c = body.toByteArray()
            parts.add(part)
        }
        
        for (i in images.indices) {
            val bitmap = images[i]
            
            val part = b_2()
            part.b = imageMimeTypes[i]
            // The name is based on the current time in milliseconds.
            part.a = "image_${System.currentTimeMillis()}"
            
            ByteArrayOutputStream().use { outputStream ->
                bitmap.compress(if (imageMimeTypes[i] == "image/png") {
                    Bitmap.CompressFormat.PNG
                } else {
                    Bitmap.CompressFormat.JPEG
                }, 90, outputStream)
                part.c = outputStream.toByteArray()
            }
            
            parts.add(part)
        }
        
        // Kept outside the try so the catch block can delete the file if a later step fails.
        var createdFile: File? = null
        try {
            val sendReq = buildSendRequest(addresses, subject, parts)
            
            var uri = p.a(context).a(sendReq, Uri.parse("content://mms/outbox"),
                    true, false, null)
            
            // The system may file the message under another thread; move it back to ours
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToNext()) {
                    // This local threadId shadows the field, so the comparison and the update use
                    // this.threadId to mean the task's own thread.
                    val threadId = cursor.getLong(cursor.getColumnIndex(Telephony.BaseMmsColumns.THREAD_ID))
                    if (threadId != this.threadId) {
                        AppLog.services.log("SendMmsTask.sendMmsMessage",
                                "MMS saved to thread ${this.threadId} is in thread $threadId")
                        val threadIdValues = ContentValues()
                        threadIdValues.put(Telephony.BaseMmsColumns.THREAD_ID, this.threadId)
                        context.contentResolver.update(uri, threadIdValues, null, null)
                    }
                }
            }
            
            // Runs after the thread correction, so the sync reads the message under the intended
            // thread.
            SyncService.syncSingleThread(context, threadId)
            
            val providerMmsItem = MessageProvider.uris.readMessage(context, 1,
                    uri.lastPathSegment.toLong())
            // If the row cannot be read into the provider, uri keeps the system outbox URI, so the
            // status update and the receiver act on that row instead.
            if (providerMmsItem == null) {
                AppLog.services.logException("SendMmsTask.sendMmsMessage", Exception("Failed to read $uri into our provider"))
            } else {
                uri = ContentUris.withAppendedId(MessageProvider.uris.messagesUri(), providerMmsItem.id)
            }
            
            val values = ContentValues(1)
            values.put("status", 32)
            context.contentResolver.update(uri, values, null, null)
            
            val tempFile = TempFileFactory(context).createFile()
            createdFile = tempFile
            // Using the temp file path's hash as the request code gives each pending send its own
            // PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
            val pendingIntent = PendingIntent.getBroadcast(context, tempFile.path.hashCode(),
                    Intent(context, MmsSentReceiver::class.java)
                            .putExtra("content_uri", uri.toString())
                            .putExtra("threadId", threadId)
                            .putExtra("file_path", tempFile.path), PendingIntent.FLAG_CANCEL_CURRENT)
            
            // The returned contentUri is what SmsManager reads the outgoing message from.
            val contentUri = TempFileFactory.fileWriter.writeFile(context, c.c.b.d.d.k_2(context, sendReq).a(), tempFile)
            
            val smsSettings = Bundle()
            // Group MMS is turned off, and the size limit is 800 * 1024 = 819200 bytes.
            smsSettings.putBoolean(SmsManager.MMS_CONFIG_GROUP_MMS_ENABLED, false)
            smsSettings.putInt(SmsManager.MMS_CONFIG_MAX_MESSAGE_SIZE, 800 * 1024)
            
            android.telephony.SmsManager.getDefault().sendMultimediaMessage(
                    context, contentUri, null, smsSettings, pendingIntent)
        } catch (ex: Exception) {
            AppLog.services.logException("SendMmsTask.sendMmsMessage", ex)
            createdFile?.delete()
            // Rethrown so doInBackground returns null instead of the thread URI.
            throw ex
        }
        
    }
    
    private fun buildSendRequest(
            addresses: Array<String>,
            subject: String?,
            parts: List<b_2>
    ): v {
        val sendReq = v()
        
        for (address in addresses) {
            // Each address is added separately, so several numbers would all go on one request.
            sendReq.b(e_2(address))
        }
        
        if (!TextUtils.isEmpty(subject)) {
            sendReq.c(e_2(subject))
        }
        
        // Divided by 1000, so the date is in seconds, not milliseconds.
        sendReq.a(System.currentTimeMillis() / 1000)
        
        val body = j_2()
        
        // Sums the sizes that appendPart returns; the SMIL part added later is not counted.
        var size = 0
        for (part in parts) {
            size += appendPart(body, part)
        }
        
        val smilText = ("<smil xmlns=\"http://www.w3.org/2001/SMIL20/Language\">"
                + "<head><layout/></head>"
                + "<body><par dur=\"8000ms\"><img src=\"" + body.a(0).a() + "\"/></par></body>"
                + "</smil>")
        val smilPart = o()
        smilPart.b("smil".toByteArray())
        smilPart.c("smil.xml".toByteArray())
        smilPart.e("application/smil".toByteArray())
        smilPart.f(smilText.toByteArray())
        body.a(0, smilPart)
        
        sendReq.a(body)
        sendReq.c(size.toLong())
        
        sendReq.b("personal".toByteArray())
        // 7 * 24 * 60 * 60 = 604800 seconds, which is seven days.
        sendReq.b(7 * 24 * 60 * 60.toLong())
        
        // Any a_2 thrown by these setters is ignored, and the request is still returned with
        // whatever was set before.
        try {
            sendReq.c(129)
            sendReq.e(129)
            sendReq.d(129)
            
            // Overrides the value set just above from the delivery reports preference, choosing
            // 128 when it is on and 129 when it is off.
            contextRef.get()?.let { context ->
                sendReq.d(if (AppLog.services.get(context).getPrefs().isDeliveryReportsEnabled()) 128 else 129)
            }
        } catch (ignored: a_2) {}
        
        return sendReq
    }
    
    private fun appendPart(body: j_2, part: b_2): Int {
        var fileName = part.a
        val pduPart = o()
        val contentType = part.b
        
        // Only parts whose MIME type starts with "text" get the extra 106 setting.
        if (contentType.startsWith("text")) {
            pduPart.a(106)
        }
        
        pduPart.e(contentType.toByteArray())
        pduPart.c(fileName.toByteArray())
        
        // Drops everything from the first dot onward, so "photo.jpg" becomes "photo" for this
        // field, while the full name was set above.
        val pos = fileName.indexOf(".")
        if (pos != -1) {
            fileName = fileName.substring(0, pos)
        }
        pduPart.b(fileName.toByteArray())
        pduPart.f(part.c)
        
        body.a(pduPart)
        
        return pduPart.h().size
    }
    
    /**
     * Handles the send result. On failure it logs, marks the row status failed and deletes the
     * temp file.
     */
    class MmsSentReceiver : BroadcastReceiver() {
        
        /**
         * resultCode is the code the platform sets when it fires the PendingIntent created in
         * sendMmsMessage.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (resultCode != Activity.RESULT_OK) {
                Log.e(MmsSentReceiver::class.java.name, "MMS send failed: $resultCode")
                val failedValues = ContentValues(1)
                failedValues.put("status", Telephony.Sms.STATUS_FAILED)
                try {
                    // Update failures are swallowed so that the temp file is still deleted.
                    context.contentResolver.update(Uri.parse(intent.getStringExtra("content_uri")), failedValues, null, null)
                } catch (ignored: Exception) {
                }
                // Deletes the temp file on failure as well as on success.
                File(intent.getStringExtra("file_path")).delete()
            } else {
                val contentUri = Uri.parse(intent.getStringExtra("content_uri"))
                
                val values = ContentValues(1)
                values.put("type", 2)
                values.put("status", 0)
                
                // The response bytes may be absent; then resp is null and no m_id is written.
                val resp = intent.getByteArrayExtra(SmsManager.EXTRA_MMS_DATA)?.let { n(
                        it,
                        false).a() }
                if (resp is u) {
                    if (resp.c() != null) {
                        values.put("m_id", String(resp.c()))
                    }
                }
                
                try {
                    context.contentResolver.update(contentUri, values, null, null)
                } catch (ignored: Exception) {
                }
                
                File(intent.getStringExtra("file_path")).delete()
                
                // The last path segment is either the app provider's id or the system row id,
                // depending on whether readMessage succeeded; a missing threadId extra reads as 0.
                AppLog.services.get(context).getSecretChat().onMessageSent(intent.getLongExtra("threadId", 0), contentUri.lastPathSegment.toLong(), true)
            }
        }
    }
}
