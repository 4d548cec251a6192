/*
 * Copies the system SMS and MMS provider into the app's own "message" table. onHandleIntent lists
 * every conversation thread and passes each thread id to syncThread. syncThread compares the row
 * count and newest date stored locally with the provider's. When they differ, it either appends
 * only the newer rows or deletes and reloads the whole thread, inside one transaction and under a
 * shared lock. insertMessages turns provider rows into table rows, and MMS rows need extra
 * provider queries for their address and body. A RunningReceiver listens for ACTION_RUNNING only
 * while onHandleIntent runs, so notifyRunning reaches a receiver only during a full sync.
 */
package com.soltetix.messenger.db

import android.app.IntentService
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.provider.Telephony
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.messages.model.DatabaseHelper
import app.messages.model.Message2
import app.ui2.PhoneFormatter
import com.google.android.mms.pdu_alt.PduHeaders
import com.soltetix.messenger.App

class SyncService : IntentService("SyncService") {

    init {
        // With redelivery on, if the process is killed mid-sync the system restarts the service
        // and delivers the intent again, so an interrupted sync is retried.
        setIntentRedelivery(true)
    }

    override fun onHandleIntent(intent: Intent) {
        App.log("SyncService.onHandleIntent", "Syncing all")
        val accumulator = RunningReceiver()
        // The receiver is registered before any thread is synced and is removed in the finally
        // block, so it is never left registered after a failure.
        LocalBroadcastManager.getInstance(this).registerReceiver(accumulator, IntentFilter(ACTION_RUNNING))
        var count = 0
        try {
            try {
                // Threads are read newest first by normalized_date. If this projection or sort
                // fails on a given provider, the exception falls through to the simpler query
                // below.
                contentResolver.query(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, arrayOf("thread_id"), null, null, "normalized_date DESC")?.use { threads ->
                    while (threads.moveToNext()) {
                        val threadId = threads.getLong(threads.getColumnIndex("thread_id"))
                        count += syncThread(this, threadId)
                    }
                }
            } catch (e: Exception) {
                // Fall back to the simple conversations query
                App.log("SyncService.onHandleIntent", "Probably a retarded manufacturer: $e")
                try {
                    // The fallback asks for the simple conversation list and reads thread ids from
                    // "_id". Threads already synced before the failure are checked again, and
                    // syncThread returns 0 for those that are now up to date.
                    contentResolver.query(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon().appendQueryParameter("simple", "true").build(), arrayOf("_id"), null, null, null)?.use { threads ->
                        while (threads.moveToNext()) {
                            val threadId = threads.getLong(threads.getColumnIndex("_id"))
                            count += syncThread(this, threadId)
                        }
                    }
                } catch (e2: Exception) {
                    App.logError("SyncService.onHandleIntent", e2)
                }

            }

        } finally {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(accumulator)
        }
        App.log("SyncService.onHandleIntent", "Synced $count msgs")
    }

    companion object {
        private val lock = Any()
        private const val ACTION_RUNNING = "com.soltetix.messenger.db.ACTION_RUNNING"

        fun notifyRunning(context: Context): Boolean {
            // LocalBroadcastManager returns true only when some receiver matched. Here that means
            // a full sync is running in this process.
            return LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_RUNNING))
        }

        /**
         * Returns the number of rows inserted for the thread. It returns 0 for thread id 0, for an
         * up-to-date thread, or when nothing could be inserted. The lock keeps concurrent callers
         * from interleaving deletes and inserts on the table.
         */
        fun syncThread(context: Context, threadId: Long): Int {
            if (threadId == 0L)
                return 0
            synchronized(lock) {
                App.log("SyncService.syncThread", "Syncing thread $threadId")
                val db = DatabaseHelper.getInstance(context).db

                var dbCount: Int = 0
                var dbDate: Long = 0
                // Local dates are all in milliseconds, because insertMessages scales MMS dates.
                // For a thread with no local rows the count is 0 and the date reads as 0.
                db.rawQuery("SELECT COUNT(*) AS _count, MAX(date) AS date FROM message WHERE thread_id=? AND (transport_type=? OR transport_type=?)", arrayOf(threadId.toString(), TransportType.SMS.toString(), TransportType.MMS.toString()))?.use { smsMms ->
                    if (smsMms.moveToNext()) {
                        dbCount = smsMms.getInt(smsMms.getColumnIndex("_count"))
                        dbDate = smsMms.getLong(smsMms.getColumnIndex("date"))
                    }
                }

                var realCount: Int = 0
                var realDate: Long = 0
                context.contentResolver.query(Telephony.Sms.CONTENT_URI, arrayOf("COUNT(*) AS _count", "MAX(date) AS date"),
                        "thread_id=?", arrayOf(threadId.toString()), null)?.use { smsCount ->
                    if (smsCount.moveToNext()) {
                        realCount += smsCount.getInt(0)
                        realDate = Math.max(smsCount.getLong(1), realDate)
                    }
                }
                context.contentResolver.query(Telephony.Mms.CONTENT_URI, arrayOf("COUNT(*) AS _count", "MAX(date) AS date"),
                        "thread_id=?", arrayOf(threadId.toString()), null)?.use { smsCount ->
                    if (smsCount.moveToNext()) {
                        realCount += smsCount.getInt(0)
                        // The MMS provider stores dates in seconds, so they are scaled to
                        // milliseconds before comparing. For example, 1700000000 becomes
                        // 1700000000000.
                        realDate = Math.max(smsCount.getLong(1) * 1000, realDate)
                    }
                }

                // # of sms and mms should match
                if (dbCount != realCount || dbDate != realDate) {
                    db.beginTransaction()
                    var count = 0
                    try {
                        // Try incremental sync on sms & mms
                        context.contentResolver.query(Telephony.Sms.CONTENT_URI, null, "thread_id=? AND date>?", arrayOf(threadId.toString(), dbDate.toString()),
                                "date")?.use { smsCursor ->
                            (context.contentResolver.query(Telephony.Mms.CONTENT_URI, null, "thread_id=? AND date>?", arrayOf(threadId.toString(), (dbDate / 1000).toString()),
                                    "date"))?.use { mmsCursor ->
                                if (dbCount + smsCursor.count + mmsCursor.count == realCount) {
                                    count += insertMessages(context, db, smsCursor, TransportType.SMS)
                                    count += insertMessages(context, db, mmsCursor, TransportType.MMS)
                                    App.log("SyncService.syncThread", "Thread $threadId incrementally synced $count msgs")
                                }
                            }
                        }
                        // A count of 0 means the incremental pass did not apply or inserted
                        // nothing. The full sync then removes only this thread's SMS and MMS rows,
                        // leaving other transport types alone.
                        if (count == 0) {
                            // Do full sync
                            db.delete("message", "thread_id=? AND (transport_type=? OR transport_type=?)", arrayOf(threadId.toString(), TransportType.SMS.toString(), TransportType.MMS.toString()))
                            context.contentResolver.query(Telephony.Sms.CONTENT_URI, null, "thread_id=?", arrayOf(threadId.toString()),
                                    "date")?.use { sms ->
                                count += insertMessages(context, db, sms, TransportType.SMS)
                            }
                            context.contentResolver.query(Telephony.Mms.CONTENT_URI, null, "thread_id=?", arrayOf(threadId.toString()),
                                    "date")?.use { mms ->
                                count += insertMessages(context, db, mms, TransportType.MMS)
                            }
                            App.log("SyncService.syncThread", "Thread $threadId fully synced $count msgs")
                        }
                        // The delete and the inserts commit together. If any step throws,
                        // endTransaction rolls the thread back to its previous rows.
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                    // Observers are notified only after the transaction has ended, for both the
                    // whole provider URI and this thread's URI.
                    context.contentResolver.notifyChange(Provider.contentUri, null)
                    context.contentResolver.notifyChange(ContentUris.withAppendedId(Provider.threadUri, threadId), null)
                    return count
                } else {
                    App.log("SyncService.syncThread", "Thread $threadId up-to-date")
                    return 0
                }
            }
        }

        /**
         * The same ContentValues object is reused for every row. Each call handles a single
         * transport type, so every row sets the same keys and no value from an earlier row
         * survives. Returns the count of successful inserts.
         */
        private fun insertMessages(context: Context, db: SQLiteDatabase, cursor: Cursor, transport_type: Int): Int {
            var count = 0
            val values = ContentValues(12)
            while (cursor.moveToNext()) {
                // transport_type agnostic columns
                values.put("thread_id", cursor.getLong(cursor.getColumnIndex("thread_id")))
                values.put("transport_type", transport_type)

                var creatorIndex = -1
                // The "creator" column is read only on Lollipop and later. Elsewhere, or when the
                // column is absent, an empty string is stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    creatorIndex = cursor.getColumnIndex("creator")
                }
                values.put("creator", if (creatorIndex != -1)
                    cursor.getString(creatorIndex)
                else
                    "")

                values.put("read", cursor.getInt(cursor.getColumnIndex("read")))
                values.put("system_id", cursor.getLong(cursor.getColumnIndex("_id")))
                if (transport_type == TransportType.SMS) {
                    values.put("date", cursor.getLong(cursor.getColumnIndex("date")))
                    values.put("type", cursor.getInt(cursor.getColumnIndex("type")))
                    values.put("address", cursor.getString(cursor.getColumnIndex("address")))
                    values.put("body", cursor.getString(cursor.getColumnIndex("body")))
                    values.put("status", cursor.getInt(cursor.getColumnIndex("status")))
                } else { // TransportType.MMS
                    // The MMS date is converted to milliseconds so it sorts and compares with SMS
                    // dates.
                    values.put("date", cursor.getLong(cursor.getColumnIndex("date")) * 1000L)
                    values.put("type", cursor.getInt(cursor.getColumnIndex("msg_box")))

                    // Address type FROM is the sender (inbox), TO the recipient
                    val address: String = context.contentResolver.query(Uri.withAppendedPath(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, values.getAsLong("system_id")), "addr"), arrayOf("address"), "type=?", arrayOf((if (values.getAsInteger("type") == Telephony.Mms.MESSAGE_BOX_INBOX) PduHeaders.FROM else PduHeaders.TO).toString()), null).use { addresses ->
                        if (addresses.moveToNext()) {
                            val addressVal = addresses.getString(0) ?: ""
                            return@use PhoneFormatter.toE164(context, addressVal)
                        } else {
                            // default value
                            return@use ""
                        }
                    }
                    values.put("address", address)
                    // Use Message2 to parse MMS body
                    val c = MatrixCursor(arrayOf("transport_type", "system_id"))
                    c.addRow(arrayOf(TransportType.MMS, values.getAsLong("system_id")))
                    // The cursor must be positioned on its row before Message2 reads it.
                    c.moveToFirst()
                    val messageRecord = Message2(c)
                    messageRecord.loadMmsParts(context, true)
                    values.put("body", messageRecord.body ?: "")
                    values.put("mms_type", messageRecord.mmsType)
                    values.put("status", cursor.getInt(cursor.getColumnIndex("st")))
                }

                // insert returns -1 on failure. Such a row is logged and not counted, and the loop
                // goes on with the next row.
                val result = db.insert("message", null, values)
                if (result == -1L) {
                    App.log("SyncService.insertAll", "Failed to insert ${if (transport_type == TransportType.SMS) "sms" else "mms"}: $values")
                } else {
                    count += 1
                }
            }
            return count
        }
    }
}
