/*
 * Sends an MMS NotifyResp.ind in the background. doInBackground builds the indication from
 * pduData, turns it into bytes with PduComposer, writes them to a randomly named file under
 * files/images, and hands a FileProvider URI for that file to SmsManager. NotifyRespSentReceiver
 * is called through a pending intent when sending ends. It logs any result other than RESULT_OK
 * and deletes the file by the path carried in the intent. MmsException and IOException are logged
 * and not rethrown, so the caller gets no result either way.
 */
package com.soltetix.messenger

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.telephony.SmsManager
import android.util.Log
import androidx.core.content.FileProvider
import com.google.android.mms.MmsException
import com.google.android.mms.pdu_alt.NotifyRespInd
import com.google.android.mms.pdu_alt.PduComposer
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class WapNotifyRespTask(val context: Context, val pduData: ByteArray?): AsyncTask<Unit, Unit, Unit>() {

    override fun doInBackground(vararg params: Unit) {
        try {
            val notifyRespInd = NotifyRespInd(18, pduData,129)

            val dir = File(context.filesDir, "images")
            if(!dir.exists()) {
                dir.mkdirs()
            }
            val extension = ".dat".let { if(it.startsWith(".")) it else "." + it }
            // A random UUID name keeps files from parallel tasks from overwriting each other, and
            // it gives each send its own path for the request code below.
            val file = File(dir, UUID.randomUUID().toString() + extension)

            val data = PduComposer(context, notifyRespInd).make()

            BufferedOutputStream(FileOutputStream(file)).use { outputStream ->
                outputStream.write(data)
                outputStream.flush()
            }

            val uri = FileProvider.getUriForFile(context, "messenger.messenger.messenger.messenger.fileprovider", file)

            // The temporary PDU file is deleted by NotifyRespSentReceiver once sending has finished
            val receiverIntent = Intent(context, NotifyRespSentReceiver::class.java).putExtra("file_path", file.path)
            // The request code is taken from the unique file path, so each send keeps its own
            // pending intent.
            val pendingIntent = PendingIntent.getBroadcast(context, file.path.hashCode(), receiverIntent, PendingIntent.FLAG_CANCEL_CURRENT or App.flagImmutable)

            val smsManager = SmsManager.getDefault()
            // The two nulls leave the MMSC location URL and the config overrides unset; this runs
            // on the default subscription's SmsManager.
            smsManager.sendMultimediaMessage(context, uri, null, null, pendingIntent)
        } catch (e: MmsException) {
            App.logError("WapNotifyRespTask.doInBackground", e)
        } catch (e: IOException) {
            App.logError("WapNotifyRespTask.doInBackground", e)
        }
    }

    class NotifyRespSentReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // resultCode is the code the platform sets when it fires the send-result pending
            // intent.
            if(resultCode != Activity.RESULT_OK) {
                Log.e(NotifyRespSentReceiver::class.java.name, "MMS NotifyResp.ind send failed: $resultCode")
            }

            val filePath = intent.getStringExtra("file_path")
            // The file is deleted whether the send succeeded or failed; with no path extra,
            // nothing is deleted.
            if(filePath != null) {
                File(filePath).delete()
            }
        }
    }
}
