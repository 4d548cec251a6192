// Stand-in for the system's SMS/MMS store (content://sms, content://mms, content://mms-sms), which Robolectric
// lacks: one SQLite database with the URIs and columns the app reads and writes. Registered by the tests and the
// start launcher with Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms").
package com.android.providers.telephony

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

class SystemMessageStore : ContentProvider() {

    private lateinit var helper: SQLiteOpenHelper
    private val db: SQLiteDatabase get() = helper.writableDatabase

    override fun onCreate(): Boolean {
        // A null name keeps the database in memory, so messages and threads last only as long as
        // this provider instance, not across runs as in the system store.
        helper = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // Threads here have only _id, recipient_ids and date, and date stays 0 because
                // nothing updates it; the system store's threads also keep a message count,
                // snippet and read state, updated as messages change.
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT UNIQUE, date INTEGER DEFAULT 0)")
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER, " +
                        "date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, " +
                        "type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0, " +
                        "sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0)")
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, " +
                        "msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, " +
                        "m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, " +
                        "st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, " +
                        "resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, seen INTEGER DEFAULT 0, " +
                        "text_only INTEGER DEFAULT 0, creator TEXT)")
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, " +
                        "chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)")
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER, address TEXT, " +
                        "type INTEGER, charset INTEGER)")
                db.execSQL("CREATE TABLE pending_msgs (_id INTEGER PRIMARY KEY AUTOINCREMENT, proto_type INTEGER, msg_id INTEGER, " +
                        "msg_type INTEGER, err_type INTEGER DEFAULT 0, err_code INTEGER DEFAULT 0, retry_index INTEGER DEFAULT 0, " +
                        "due_time INTEGER DEFAULT 0, last_try INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    /** The table and the row id (or null) that a URI names. */
    private fun target(uri: Uri): Pair<String, String?> {
        val segments = uri.pathSegments
        val id = segments.firstOrNull { it.toLongOrNull() != null }
        return when (uri.authority) {
            "sms" -> "sms" to id
            "mms" -> when {
                segments.size >= 2 && segments[1] == "addr" -> "addr" to null
                segments.size >= 2 && segments[1] == "part" -> "part" to null
                segments.firstOrNull() == "part" -> "part" to segments.getOrNull(1)
                else -> "pdu" to id
            }
            else -> if (segments.firstOrNull() == "pending") "pending_msgs" to null else "threads" to id
        }
    }

    /** The message box that a folder URI such as content://sms/inbox or content://mms/outbox stands for. */
    private fun box(uri: Uri): Int? = when (uri.pathSegments.firstOrNull()) {
        "inbox" -> 1; "sent" -> 2; "draft", "drafts" -> 3; "outbox" -> 4; "failed" -> 5; "queued" -> 6
        else -> null
    }

    private fun where(uri: Uri, selection: String?, id: String?, idColumn: String = "_id"): String? {
        val parts = listOfNotNull(selection?.takeIf { it.isNotBlank() }?.let { "($it)" }, id?.let { "$idColumn=$it" },
                box(uri)?.let { if (uri.authority == "sms") "type=$it" else "msg_box=$it" })
        return if (parts.isEmpty()) null else parts.joinToString(" AND ")
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val segments = uri.pathSegments
        if (uri.authority == "mms-sms" && segments.firstOrNull() == "threadID") {
            // Reads only the first recipient parameter, where the system store gets or makes one
            // thread for all the recipients the URI lists.
            val recipient = uri.getQueryParameter("recipient") ?: return null
            return MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(threadId(recipient))) }
        }
        if (uri.authority == "mms-sms" && segments.firstOrNull() == "conversations" || uri.authority == "sms" && segments.firstOrNull() == "conversations") {
            val messages = "SELECT 'sms' AS transport_type, _id, thread_id, address, body, date AS normalized_date, date, read, type, " +
                    "NULL AS msg_box FROM sms UNION ALL SELECT 'mms' AS transport_type, _id, thread_id, NULL AS address, sub AS body, " +
                    "date * 1000 AS normalized_date, date, read, NULL AS type, msg_box FROM pdu"
            val threadId = segments.getOrNull(1)?.toLongOrNull()
            val sql = when {
                threadId != null -> "SELECT * FROM ($messages) WHERE thread_id=$threadId"
                uri.authority == "sms" -> "SELECT thread_id, thread_id AS _id, COUNT(*) AS msg_count, " +
                        "(SELECT body FROM sms s WHERE s.thread_id=sms.thread_id ORDER BY date DESC LIMIT 1) AS snippet, MAX(date) AS date " +
                        "FROM sms GROUP BY thread_id"
                else -> "SELECT m.*, m.thread_id AS _id FROM ($messages) m WHERE m.normalized_date=(SELECT MAX(n.normalized_date) " +
                        "FROM ($messages) n WHERE n.thread_id=m.thread_id) GROUP BY m.thread_id"
            }
            return db.query("($sql)", projection, selection, selectionArgs, null, null, sortOrder)
        }
        val (table, id) = target(uri)
        return db.query(table, projection, rowsOf(uri, table, selection, id), selectionArgs, null, null, sortOrder)
    }

    /** Like where(), but content://mms/<id>/addr and content://mms/<id>/part name the rows of message <id>. */
    private fun rowsOf(uri: Uri, table: String, selection: String?, id: String?): String? {
        val idColumn = if (table == "addr") "msg_id" else if (table == "part" && uri.authority == "mms" && uri.pathSegments.getOrNull(1) == "part") "mid" else "_id"
        val rowId = if (idColumn == "_id") id else uri.pathSegments.firstOrNull()
        return where(uri, selection, rowId, idColumn)
    }

    /**
     * A thread is found by the exact recipient text, so two spellings of one number get two
     * threads; the system store matches numbers through its canonical addresses.
     */
    private fun threadId(recipient: String): Long {
        db.rawQuery("SELECT _id FROM threads WHERE recipient_ids=?", arrayOf(recipient)).use {
            if (it.moveToNext()) return it.getLong(0)
        }
        return db.insert("threads", null, ContentValues().apply { put("recipient_ids", recipient) })
    }

    /** Adds the columns that a write names and the table lacks, so that every column the code writes is kept. */
    private fun addColumns(table: String, values: ContentValues) {
        val have = db.rawQuery("PRAGMA table_info($table)", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet() }
        for (key in values.keySet()) if (key !in have) db.execSQL("ALTER TABLE $table ADD COLUMN \"$key\"")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val (table, _) = target(uri)
        val row = ContentValues(values ?: ContentValues())
        when (table) {
            "sms" -> {
                box(uri)?.let { if (!row.containsKey("type")) row.put("type", it) }
                if (!row.containsKey("date")) row.put("date", System.currentTimeMillis())
                if ((row.getAsLong("thread_id") ?: 0L) == 0L) row.getAsString("address")?.let { row.put("thread_id", threadId(it)) }
            }
            "pdu" -> {
                box(uri)?.let { if (!row.containsKey("msg_box")) row.put("msg_box", it) }
                if (!row.containsKey("date")) row.put("date", System.currentTimeMillis() / 1000)
            }
            "addr" -> row.put("msg_id", uri.pathSegments[0].toLong())
            "part" -> {
                row.put("mid", uri.pathSegments[0].toLong())
                // text/plain and application/smil keep their content in the text column; other parts get a file.
                if (row.getAsString("ct") != "text/plain" && row.getAsString("ct") != "application/smil") {
                    val dir = File(context!!.filesDir, "system_parts").apply { mkdirs() }
                    row.put("_data", File(dir, "part_${System.nanoTime()}").absolutePath)
                }
            }
        }
        addColumns(table, row)
        val id = db.insert(table, null, row)
        if (id < 0) return null
        return when (table) {
            "part" -> Uri.parse("content://mms/part/$id")
            "addr" -> Uri.parse("content://mms/${uri.pathSegments[0]}/addr/$id")
            else -> ContentUris.withAppendedId(Uri.parse("content://${uri.authority}"), id)
        }.also { changed(uri) }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val (table, id) = target(uri)
        if (values == null || values.size() == 0) return 0
        addColumns(table, values)
        return db.update(table, values, rowsOf(uri, table, selection, id), selectionArgs).also {
            if (it > 0) changed(uri)
        }
    }

    /**
     * Threads are never removed or updated here; the system store drops a thread once its last
     * message is deleted.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (table, id) = target(uri)
        return db.delete(table, rowsOf(uri, table, selection, id), selectionArgs).also {
            if (it > 0) changed(uri)
        }
    }

    /** Like the system store, a change is announced on its URI and on the conversations. */
    private fun changed(uri: Uri) {
        context!!.contentResolver.notifyChange(uri, null)
        context!!.contentResolver.notifyChange(Uri.parse("content://mms-sms/conversations"), null)
    }

    /**
     * Null for every URI; the system store returns each URI's MIME type.
     */
    override fun getType(uri: Uri): String? = null

    /** A part's bytes live in the file its _data column names. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val id = uri.lastPathSegment ?: return null
        val path = db.rawQuery("SELECT _data FROM part WHERE _id=?", arrayOf(id)).use { if (it.moveToNext()) it.getString(0) else null } ?: return null
        val file = File(path)
        if (!file.exists()) file.createNewFile()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
}
