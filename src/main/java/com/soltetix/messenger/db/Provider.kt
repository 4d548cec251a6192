/*
 * Exposes a local message table through a content provider and keeps it in step with the system
 * SMS and MMS stores. A UriMatcher maps each path to an integer code, and query, insert, update,
 * delete and getType branch on that code. Changes to rows of transport types 0 and 1 go to the
 * system store before or instead of the local table; other types touch only the local table and
 * files under the files directory. Reads and bulk deletes pass through buildThreadFilter, and
 * writes announce changes with notifyChange. onCreate must run first, since it sets the lateinit
 * database.
 */
package com.soltetix.messenger.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabaseLockedException
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Telephony.Mms
import android.provider.Telephony.MmsSms
import android.provider.Telephony.Sms
import android.provider.Telephony.Threads
import com.soltetix.messenger.App
import app.messages.model.DatabaseHelper
import app.messages.model.Message2 as Message
import app.ui3.ApiLevel
import app.wifidirect.AirMsgManager
import java.io.File
import java.util.Locale

/**
 * Every read and bulk delete passes through buildThreadFilter, which is open, so a subclass that
 * overrides it changes which rows all URIs expose.
 */
open class Provider(
) : ContentProvider() {

    /**
     * Set in onCreate from DatabaseHelper.getInstance; any table access before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database: DatabaseHelper
    /**
     * Caches whether the system SMS table accepts a sub_id column: null until the first SMS insert
     * on API 22 or later probes it, then true or false for the provider's lifetime.
     */
    var smsSubIdSupported: Boolean? = null

    /**
     * Holds the URIs and static helpers that callers use without a Provider instance; the helpers
     * reach the table through a ContentResolver, not through the database field.
     */
    companion object MessageUris {

        private const val AUTHORITY = "messenger.messenger.messenger.messenger.provider"
        private const val TABLE_NAME = "message"

        /**
         * Root URI of the local table; matched as code 7, and as code 6 with a numeric id
         * appended.
         */
        val contentUri = Uri.parse("content://$AUTHORITY/message")
        /**
         * Thread-list URI (code 1); most write paths notify it so thread lists reload. Appending
         * unread gives code 2.
         */
        val threadsUri = Uri.withAppendedPath(contentUri, "threads")
        /**
         * threadId/PHONE_NUMBER
         */
        val threadIdUri = Uri.withAppendedPath(contentUri, "threadId")
        /**
         * thread/THREAD_ID
         */
        val threadUri = Uri.withAppendedPath(contentUri, "thread")

        /**
         * Query parameter read by delete with String.toBoolean, so only a case-insensitive "true"
         * enables it and a missing value means false; for a single transport type 4 message it
         * skips refreshTelegram.
         */
        const val deleteLocalOnlyParam = "deleteLocalOnly"
        const val deleteForEveryoneParam = "deleteForEveryone"

        /**
         * Every operation switches on these codes; * matches any segment and # only digits, so
         * message/thread/favourites reaches code 9 rather than code 4.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "message/threads", 1)
            addURI(AUTHORITY, "message/threads/unread", 2)
            /* PHONE_NUMBER */
            addURI(AUTHORITY, "message/threadId/*", 3)
            /* THREAD_ID */
            addURI(AUTHORITY, "message/thread/#", 4)
            addURI(AUTHORITY, "message/#", 6)
            addURI(AUTHORITY, "message", 7)
            /* THREAD_ID */
            addURI(AUTHORITY, "message/thread/#/favourites", 8)
            addURI(AUTHORITY, "message/thread/favourites", 9)
            // Code 10 is handled only by insert, which restores a message into the system store
            // and the local table.
            addURI(AUTHORITY, "message/restore", 10)
        }

        /**
         * Gets the URI to query for favourite messages.
         *
         * @param threadId the ID of the thread to get favourites for or 0 to get all favourites
         */
        fun getFavouritesUri(threadId: Long): Uri {
            // Example: threadId 42 yields message/thread/42/favourites (code 8); 0 yields
            // message/thread/favourites (code 9), which lists favourites across all threads.
            return Uri.withAppendedPath(
                if (threadId != 0L) {
                    ContentUris.withAppendedId(threadUri, threadId)
                }
                else {

                    threadUri
                },
                "favourites"
            )
        }

        /**
         * Resolves through this provider's code 3 path, so the number becomes the last path
         * segment and resolveThreadCursor may allocate a new thread ID as a side effect; returns 0
         * when the cursor is null or empty.
         */
        fun getThreadId(context: Context, formattedPhoneNumber: String): Long {
            context.contentResolver.query(
                Uri.withAppendedPath(threadIdUri, formattedPhoneNumber),
                null,
                null,
                null,
                null
            )?.use {
                if (it.moveToNext()) {
                    return it.getLong(0)
                }
            }

            return 0
        }

        /**
         * Appends unread, so threadsUri becomes message/threads/unread (code 2); used as a
         * notification target after SMS inserts and read-state changes.
         */
        fun getUnreadUri(uri: Uri): Uri {
            return Uri.withAppendedPath(uri, "unread")
        }

        /**
         * Queries the root URI (code 7), so buildThreadFilter also applies: a row with thread_id 0
         * or an excluded transport type is not found even if its system_id matches. Only the first
         * matching row is returned.
         */
        fun findMessageBySystemId(
            context: Context, transportType: Int, systemId: Long
        ): Message? {
            val uri = contentUri
            val contentResolver = context.contentResolver
            return contentResolver.query(
                uri,
                null,
                "transport_type=$transportType AND system_id=$systemId",
                null,
                null
            )?.use {
                if (it.moveToNext()) Message(it) else null
            }
        }

        /**
         * Gets the correct "all messages" URI for the current device depending on its API level and
         * OEM.
         */
        fun getConversationsUri(): Uri {
            // Lower-casing with the default locale lets a value such as Samsung match the
            // lower-case literals.
            val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
            // HTC gets the simple=true variant only below API 24 (N); the other three
            // manufacturers get it on every API level.
            return if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N && manufacturer == "htc")
                || manufacturer == "samsung"
                || manufacturer == "zte"
                || manufacturer == "symphony teleca"
            ) {
                MmsSms.CONTENT_CONVERSATIONS_URI.buildUpon()
                    .appendQueryParameter("simple", "true")
                    .build()
            }
            else {

                MmsSms.CONTENT_CONVERSATIONS_URI
            }
        }
    }

    /**
     * Reads the table directly, unlike query code 6, so buildThreadFilter does not apply; delete
     * and update use it to find rows of any transport type. Returns null when no row has the id.
     */
    fun getMessage(id: Long): Message? {
        return database.db.query(
            TABLE_NAME,
            null,
            "_id=?",
            arrayOf(id.toString()),
            null,
            null,
            null
        )?.use {
            if (it.moveToNext()) Message(it) else null
        }
    }

    /**
     * Builds a SQL fragment keeping rows with a non-zero thread_id whose transport_type is 0 or 3,
     * plus 1 on API 21 or later. The transport argument is the table name or alias prefixed to
     * each column, such as m1 or m2 in the thread-list join.
     */
    open fun buildThreadFilter(transport: String): String {
        return "(" + transport + ".thread_id<>0 AND (" + transport + ".transport_type=" +
                0 + " OR " + transport + ".transport_type=" +
                3 +
                if (ApiLevel.isApi21OrLater) {
                    " OR $transport.transport_type=" +
                            1
                }
                else {
                    ""
                } +
                "))"
    }

    /**
     * Attempts to delete. Tries again up to 5 times if the database is locked.
     */
    fun safeDelete(table: String, selection: String?, selectionArgs: Array<String>?): Int {
        // Five attempts; only SQLiteDatabaseLockedException is retried, each failure waiting a
        // random 0 to 49 ms before the next try. Other exceptions propagate. After five locked
        // attempts it returns 0, the same as deleting no rows.
        for (i in 0..4) {
            try {
                return database.db.delete(
                    table,
                    selection,
                    selectionArgs
                )
            }
            catch (e: SQLiteDatabaseLockedException) {
                App.logError("Provider.safeDelete", e)
            }

            Thread.sleep((Math.random() * 50).toLong())
        }

        return 0
    }

    /**
     * Attempts to insert. Tries again up to 5 times if the database is locked.
     */
    fun safeInsert(table: String, values: ContentValues?): Long {
        // Same retry scheme as safeDelete; returns the new row id, or -1 after five locked
        // attempts, the same value SQLiteDatabase.insert reports on error.
        for (i in 0..4) {
            try {
                return database.db.insert(table, null, values)
            }
            catch (e: SQLiteDatabaseLockedException) {
                App.logError("Provider.safeInsert", e)
            }

            Thread.sleep((Math.random() * 50).toLong())
        }

        return -1
    }

    /**
     * Each branch removes a message's copies in the system store and its attachment files before
     * deleting the local rows, because the local rows supply the system ids and message ids those
     * steps need.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val context = context ?: return 0
        val deleteLocalOnly = (uri.getQueryParameter(deleteLocalOnlyParam) ?: "false").toBoolean()
        val deleteForEveryone =
            (uri.getQueryParameter(deleteForEveryoneParam) ?: "false").toBoolean()

        when (uriMatcher.match(uri)) {
            // Thread delete: the thread ID is the last path segment and is concatenated into each
            // selection; the # in the path pattern limits it to digits.
            4 -> {
                // Delete thread
                database.db.query(
                    TABLE_NAME,
                    arrayOf("system_id"),
                    "thread_id=" + uri.lastPathSegment + " AND transport_type=" +
                            1,
                    null,
                    null,
                    null,
                    null
                )?.use {
                    // For each transport type 1 row, the MMS parts whose mid equals the system id
                    // are removed before the MMS row itself.
                    while (it.moveToNext()) {
                        val message = Message(it)
                        context.contentResolver.delete(
                            Uri.parse("content://mms/part"),
                            "mid=" + message.systemId,
                            null
                        )
                        context.contentResolver.delete(
                            ContentUris.withAppendedId(Mms.CONTENT_URI, message.systemId),
                            null,
                            null
                        )
                    }
                }

                // System SMS rows are deleted by thread_id in one call; a failure is logged and
                // the remaining steps still run.
                try {
                    // Delete SMS
                    context.contentResolver.delete(
                        Sms.CONTENT_URI,
                        "thread_id=" + uri.lastPathSegment,
                        null
                    )
                }
                catch (e: Exception) {
                    App.logError("Provider.delete", e)
                }

                // Delete media attachment files
                database.db.query(
                    TABLE_NAME,
                    arrayOf("_id"),
                    "thread_id=" + uri.lastPathSegment + " AND transport_type=" +
                            3 + " AND mms_type IS NOT NULL",
                    null,
                    null,
                    null,
                    null
                )?.use {
                    // Transport type 3 rows with an mms_type have an attachment file named by
                    // AirMsgManager.mmsFileName from the local message id.
                    while (it.moveToNext()) {
                        val message = Message(it)
                        val file = File(
                            context.filesDir,
                            AirMsgManager.mmsFileName(message.messageId)
                        )
                        if (file.exists()) {

                            file.delete()
                        }
                    }
                }

                val messageIds = ArrayList<Long>()
                var recipient: String? = null

                // Collect telegram messages
                database.db.query(
                    TABLE_NAME,
                    arrayOf("_id", "system_id"),
                    "thread_id=" + uri.lastPathSegment + " AND transport_type=" +
                            4,
                    null,
                    null,
                    null,
                    null
                )?.use {
                    // Transport type 4 attachments are stored as telegram plus the message id plus
                    // .mms in the files directory.
                    while (it.moveToNext()) {
                        val message = Message(it)
                        if (recipient == null) {

                            recipient = message.address
                        }

                        messageIds.add(message.systemId)

                        // Delete telegram attachment file
                        val file = File(
                            context.filesDir,
                            "telegram" + message.messageId + ".mms"
                        )
                        if (file.exists()) {

                            file.delete()
                        }
                    }
                }

                // Called after the file cleanup and before the local rows are removed, whether or
                // not any transport type 4 rows were found.
                App.get(context).refreshTelegram()

                // Delete local messages
                return try {
                    // Deletes every local row of the thread regardless of transport type; the
                    // finally block notifies the thread list and this thread's URI even if the
                    // delete throws.
                    safeDelete(
                        TABLE_NAME,
                        "thread_id=" + uri.lastPathSegment,
                        null
                    )
                }
                finally {
                    // Update UI
                    context.contentResolver.notifyChange(threadsUri, null)
                    context.contentResolver.notifyChange(
                        Uri.withAppendedPath(threadUri, uri.lastPathSegment), null
                    )
                }
            }
            // Single delete: an id with no local row returns 0 before anything is deleted or
            // notified.
            6 -> {
                // Delete message
                val message = getMessage(uri.lastPathSegment?.toLong() ?: 0) ?: return 0

                if (message.transportType == 0) {

                    context.contentResolver.delete(
                        ContentUris.withAppendedId(
                            Sms.CONTENT_URI,
                            message.systemId
                        ),
                        null,
                        null
                    )
                }
                else if (message.transportType == 1) {

                    // As in the thread delete, MMS parts go before the MMS row.
                    context.contentResolver.delete(
                        Uri.parse("content://mms/part"),
                        "mid=" + message.systemId,
                        null
                    )
                    context.contentResolver.delete(
                        ContentUris.withAppendedId(Mms.CONTENT_URI, message.systemId),
                        null,
                        null
                    )
                }
                else if (message.transportType == 3
                    && message.hasMedia()
                ) {

                    // Transport type 3 keeps its attachment only as a local file, removed when
                    // hasMedia is true.
                    val attachmentFile = File(
                        context.filesDir,
                        AirMsgManager.mmsFileName(
                            message.messageId
                        )
                    )
                    if (attachmentFile.exists()) {

                        attachmentFile.delete()
                    }
                }
                else if (message.transportType == 4) {

                    // With deleteLocalOnly set, refreshTelegram is skipped; the attachment file
                    // and local row are removed either way.
                    if (!deleteLocalOnly) {

                        App.get(context).refreshTelegram()
                    }

                    // Delete telegram attachment file
                    if (message.hasMedia()) {

                        val file = File(
                            context.filesDir,
                            "telegram" + message.messageId + ".mms"
                        )
                        if (file.exists()) {

                            file.delete()
                        }
                    }
                }

                // The finally block runs after the delete returns or throws, so thread-list and
                // thread listeners are told either way.
                try {
                    // Delete local message
                    return safeDelete(
                        TABLE_NAME,
                        "_id=" + message.messageId,
                        null,
                    )
                }
                finally {
                    // Update UI
                    context.contentResolver.notifyChange(threadsUri, null)
                    context.contentResolver.notifyChange(
                        ContentUris.withAppendedId(
                            threadUri,
                            message.threadId
                        ),
                        null
                    )
                    // Only the all-threads favourites URI is notified here, and only when the
                    // deleted row was a favourite.
                    if (message.favourite) {

                        context.contentResolver.notifyChange(getFavouritesUri(0), null)
                    }
                }
            }
            // Bulk delete touches only the local table: rows kept by buildThreadFilter and, if
            // given, the caller's selection in parentheses; no system rows, files or notifications
            // are affected.
            7 -> {
                // Delete all messages
                return safeDelete(
                    TABLE_NAME,
                    buildThreadFilter(
                        TABLE_NAME
                    ) + (if (selection != null) " AND ($selection)" else ""),
                    selectionArgs,
                )
            }
            else -> {

                // Codes 1, 2, 3, 8, 9 and 10 and unmatched URIs delete nothing.
                return 0
            }
        }
    }

    /**
     * Same five-attempt retry as safeDelete; returns the count of updated rows, or 0 after five
     * locked attempts.
     */
    fun safeUpdate(
        table: String,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        for (i in 0..4) {
            try {
                return database.db.update(
                    table,
                    values,
                    selection,
                    selectionArgs
                )
            }
            catch (e: SQLiteDatabaseLockedException) {
                App.logError("Provider.safeUpdate", e)
            }

            Thread.sleep((Math.random() * 50).toLong())
        }

        return 0
    }

    /**
     * Codes 3 and 6 report a single item type; every other URI, including unmatched ones, reports
     * a directory type.
     */
    override fun getType(uri: Uri): String? {
        return when (uriMatcher.match(uri)) {
            3,
            6 -> "vnd.android.cursor.item/vnd.$AUTHORITY.message"
            else -> "vnd.android.cursor.dir/vnd.$AUTHORITY.message"
        }
    }

    /**
     * Only codes 10 and 4 are handled; any other URI, a null values argument, or an unlisted
     * transport type returns null.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val context = context ?: return null
        if (values == null) {

            return null
        }

        when (uriMatcher.match(uri)) {
            10 -> {
                // Restore a message
                val systemId = when (values.getAsInteger("transport_type")) {
                    0 -> {
                        val insertValues = ContentValues().apply {

                            put("thread_id", values.getAsLong("thread_id"))
                            put("type", values.getAsInteger("type"))
                            put("address", values.getAsString("address"))
                            put("body", values.getAsString("body"))
                            put("date", values.getAsLong("date"))
                            put("read", values.getAsInteger("read"))
                            // seen is set from read, so a restored message is seen exactly when it
                            // is read.
                            put("seen", values.getAsInteger("read"))
                            put("status", values.getAsInteger("status"))
                        }
                        val systemUri: Uri? =
                            context.contentResolver.insert(Sms.CONTENT_URI, insertValues)

                        // The system store's id is the last segment of the returned URI; a missing
                        // or non-numeric segment leaves system_id null.
                        systemUri?.lastPathSegment?.toLongOrNull()
                    }
                    1 -> {
                        val insertValues = ContentValues().apply {

                            put("thread_id", values.getAsLong("thread_id"))
                            // The system MMS table uses msg_box for the box type and st for
                            // status, so the local type and status are renamed.
                            put("msg_box", values.getAsInteger("type"))
                            // The system MMS date column holds seconds while the local value is in
                            // milliseconds: 5000 becomes 5.
                            put("date", values.getAsLong("date") / 1000)
                            put("read", values.getAsInteger("read"))
                            put("seen", values.getAsInteger("read"))
                            put("st", values.getAsInteger("status"))
                        }

                        context.contentResolver.insert(Mms.CONTENT_URI, insertValues)
                            ?.lastPathSegment?.toLongOrNull()
                    }
                    else -> {
                        null
                    }
                }
                // Add DB entry
                values.put("system_id", systemId)
                // safeInsert's result, the new row id or -1, is appended to contentUri.
                return ContentUris.withAppendedId(
                    contentUri,
                    safeInsert(TABLE_NAME, values)
                )
            }
            4 -> {
                // Parse thread ID
                val threadId = uri.lastPathSegment?.toLong() ?: return null
                when (values.getAsInteger("transport_type")) {
                    0 -> {
                        // Send an SMS message
                        val insertValues = ContentValues(10).apply {

                            put("thread_id", threadId)
                            put("type", values.getAsInteger("type"))
                            put("address", values.getAsString("address"))
                            put("body", values.getAsString("body"))

                            // date and read are copied only when present, leaving the system
                            // store's defaults otherwise; seen mirrors read.
                            if (values.containsKey("date"))

                                put("date", values.getAsLong("date"))
                            if (values.containsKey("read")) {

                                put("read", values.getAsInteger("read"))

                                put("seen", values.getAsInteger("read"))
                            }
                            // Subscription ids are written only on API 22 (LOLLIPOP_MR1) and
                            // later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                                // The column probe runs once: a query projecting sub_id that
                                // throws means the column is absent, and the answer is cached in
                                // smsSubIdSupported. If getContext is null the probe is skipped,
                                // true is assumed for this call and nothing is cached.
                                val subIdSupport = smsSubIdSupported ?: run {

                                    var hasSubId = true
                                    getContext()?.let { context ->

                                        try {

                                            context.contentResolver.query(
                                                    Sms.CONTENT_URI,
                                                    arrayOf("sub_id"),
                                                    null,
                                                    null,
                                                    "address LIMIT 1"
                                            )?.close()
                                        }
                                        catch (e: java.lang.Exception) {

                                            hasSubId = false
                                        }

                                        smsSubIdSupported = hasSubId
                                    }
                                    hasSubId
                                }

                                if (subIdSupport) {

                                    put("sub_id", values.getAsLong("sub_id"))
                                }
                                else {

                                    // Without a sub_id column, the caller's sub_id value is stored
                                    // under sim_id instead.
                                    put("sim_id", values.getAsLong("sub_id"))
                                }

                                App.log(
                                    "Provider.insert",
                                    "Setting subscription id to " + values.getAsLong("sub_id")
                                )
                            }
                        }

                        // An exception from the system insert is logged and null returned before
                        // any sync or notification.
                        val systemUri: Uri? = try {
                            context.contentResolver.insert(Sms.CONTENT_URI, insertValues)
                        }
                        catch (e: Exception) {
                            App.logError("Provider.insert", e)
                            return null
                        }

                        // A null URI or id 0 means the system row was not created, so null is
                        // returned.
                        val systemId: Long = systemUri?.lastPathSegment?.toLong() ?: 0
                        if (systemId == 0L) {

                            return null
                        }

                        // Runs before the notifications and the lookup below; a URI is returned
                        // only if a local row with transport type 0 and this system id exists
                        // afterwards, otherwise null even though the SMS row exists.
                        SyncService.syncThread(context, threadId)

                        // Update the UI
                        context.contentResolver.notifyChange(threadsUri, null)
                        context.contentResolver.notifyChange(
                            ContentUris.withAppendedId(threadUri, threadId), null
                        )
                        context.contentResolver.notifyChange(getUnreadUri(threadsUri), null)

                        // Return the ID of the inserted message
                        return findMessageBySystemId(
                            context, 0, systemId
                        )?.let { ContentUris.withAppendedId(contentUri, it.messageId) }
                    }
                    // Transport type 3 rows live only in the local table; the date is overwritten
                    // with the current time in milliseconds, discarding any caller date.
                    3 -> {
                        values.put("thread_id", threadId)
                        values.put("date", System.currentTimeMillis())

                        val messageId = safeInsert(
                            TABLE_NAME,
                            values
                        )

                        // Update the UI
                        context.contentResolver.notifyChange(threadsUri, null)
                        context.contentResolver.notifyChange(
                            ContentUris.withAppendedId(threadUri, threadId), null
                        )
                        context.contentResolver.notifyChange(getUnreadUri(threadsUri), null)

                        // Return the ID of the inserted message
                        return if (messageId == -1L)

                            null
                        else
                            ContentUris.withAppendedId(contentUri, messageId)
                    }
                    // Transport type 4 is inserted locally with the caller's date kept and, unlike
                    // type 3, with no change notification.
                    4 -> {
                        values.put("thread_id", threadId)

                        val messageId = safeInsert(
                            TABLE_NAME,
                            values
                        )

                        // Return the ID of the inserted message
                        return if (messageId == -1L)

                            null
                        else
                            ContentUris.withAppendedId(contentUri, messageId)
                    }
                }
            }
        }

        // Unsupported URI or transport type
        return null
    }

    /**
     * Sets database before anything else, since every table access depends on it; returns false
     * only when there is no context.
     */
    override fun onCreate(): Boolean {
        val context = context ?: return false

        database = DatabaseHelper.getInstance(
            context
        )

        // Register a content observer on the system conversations
        try {

            // Registered with notifyForDescendants false, so only changes reported on the
            // conversations URI itself reach ProviderObserver, whose handler runs on the main
            // looper.
            context.contentResolver.registerContentObserver(
                getConversationsUri(),
                false,
                ProviderObserver(context, Handler(Looper.getMainLooper()))
            )
        }
        catch (e: Exception) {

            // Registration failures are ignored; the provider works without the observer
        }

        return true
    }

    /**
     * Looks up or allocates the thread ID for the address in the last path segment of [uri].
     */
    private fun resolveThreadCursor(context: Context, uri: Uri): MatrixCursor? {
        // Returns a one-column cursor with a single _id row when a thread id is found, or with no
        // rows when every lookup yields 0; null only when the URI has no last segment.
        val threadCursor = MatrixCursor(
            arrayOf(
                "_id"
            )
        )

        val address = uri.lastPathSegment ?: return null
        // A non-null result from parseDevice switches the lookup to a prefix LIKE on its address,
        // so stored addresses starting with it share the thread.
        val matchedAddress = AirMsgManager.parseDevice(address)

        // Look for an existing thread ID
        var threadId = database.db.query(
            TABLE_NAME,
            arrayOf("thread_id"),
            "address" + (if (matchedAddress != null) " LIKE ?" else "=?"),
            arrayOf(matchedAddress?.let { it.address + '%' } ?: address),
            null,
            null,
            "date DESC",
            "1"
        )?.use {
            // The most recent row (date DESC, limit 1) for the address supplies the thread id; no
            // row or a null cursor gives 0.
            if (it.moveToNext()) it.getLong(0) else 0L
        } ?: 0L

        // No existing thread: allocate a new thread ID
        if (threadId == 0L) {
            if (matchedAddress != null) {

                // Addresses matched by parseDevice get IDs from 65536 upward, one above the
                // highest existing ID in that range.
                val threadSearchCursor = database.db.query(
                    TABLE_NAME,
                    arrayOf("MAX(thread_id)"),
                    "thread_id>=65536",
                    null,
                    null,
                    null,
                    null
                )

                // Example: if the highest thread_id at or above 65536 is 70000, the new ID is
                // 70001. With no such rows the result stays below 65536 and is raised to 65536
                // just below.
                threadId =
                    threadSearchCursor?.use { if (it.moveToNext()) it.getLong(0) + 1 else 0L } ?: 0L
                if (threadId < 65536L) {

                    // Initialize the thread with the first available ID
                    threadId = 65536L
                }

                App.log("Provider.query", "Using highest thread ID $threadId")
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // On API 23 and later other addresses get their thread ID from
                // Threads.getOrCreateThreadId, which creates the thread if needed.
                threadId = Threads.getOrCreateThreadId(context, address)
            }
            else {

                // Below API 23 the same lookup goes through the mms-sms threadID URI with the
                // address as the recipient parameter.
                val threadCheckUri =
                    Uri.parse("content://mms-sms/threadID")
                        .buildUpon()
                        .appendQueryParameter("recipient", address)
                        .build()

                // Resolve through the mms-sms thread ID URI on older versions
                context.contentResolver.query(
                    threadCheckUri,
                    arrayOf("_id"),
                    null,
                    null,
                    null
                ).use {
                    // use accepts the nullable cursor, so a null result only logs and leaves
                    // threadId at 0.
                    if (it != null && it.moveToNext()) {
                        threadId = it.getLong(0)
                    }
                    else {

                        App.log("Provider.query", "Unable to get or allocate thread ID")
                    }
                }
            }
        }

        // If we've tried looking up the address and still have no match, check if persisted system
        // storage has a message from this address.
        if (threadId == 0L) {

            // Last resort: the oldest system SMS from exactly this address (date LIMIT 1 sorts
            // ascending), with no prefix matching.
            context.contentResolver.query(
                Sms.CONTENT_URI,
                arrayOf("thread_id"),
                "address=?",
                arrayOf(address),
                "date LIMIT 1"
            )?.use {
                if (it.moveToNext()) {

                    threadId = it.getLong(0)
                }
            }
        }

        // Insert an entry into the cursor
        if (threadId != 0L) {
            threadCursor.newRow().add(threadId)
        }

        return threadCursor
    }

    /**
     * All branches run inside one try; any exception is logged and null returned. Codes 1, 2, 4, 8
     * and 9 set the request URI as the notification URI so the cursor follows notifyChange calls
     * from the write methods; codes 3, 6 and 7 do not.
     */
    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val context = context ?: return null
        try {

            return when (uriMatcher.match(uri)) {
                // Thread list: the self-join keeps row m1 only when no filtered row m2 in the same
                // thread has a later date, giving the newest message of each thread; equal latest
                // dates keep both rows. The selection gets m1. prepended, so read=0 becomes
                // m1.read=0. projection and sortOrder are ignored.
                1 -> database.db.rawQuery(
                    "SELECT m1.* FROM $TABLE_NAME m1 LEFT JOIN $TABLE_NAME m2 ON " +
                            "m1.thread_id=m2.thread_id AND m1.date<m2.date AND " +
                            buildThreadFilter("m2") +
                            " WHERE m2._id IS NULL AND " + buildThreadFilter("m1") +
                            (if (selection != null) " AND m1.$selection" else "") +
                            " ORDER BY m1.date DESC",
                    selectionArgs
                )?.apply { setNotificationUri(context.contentResolver, uri) }
                // Unread summary: one row per thread_id and address pair, with the count of unread
                // filtered rows as _count; projection, selection and sortOrder are ignored.
                2 -> database.db.query(
                    TABLE_NAME,
                    arrayOf("thread_id, address, COUNT(_id) AS _count"),
                    "read=0 AND " + buildThreadFilter(TABLE_NAME),
                    null,
                    "thread_id, address",
                    null,
                    null
                )?.apply { setNotificationUri(context.contentResolver, uri) }
                3 -> {
                    resolveThreadCursor(context, uri)
                }
                4,
                8 -> {
                    val pathSegments: List<String> = uri.pathSegments
                    // Example: message/thread/42 has segments message, thread, 42 and takes the
                    // last; message/thread/42/favourites takes the second to last. Both give 42.
                    val threadId = pathSegments[pathSegments.size - if (uriMatcher.match(
                            uri
                        ) == 8) 2 else 1]
                    // Code 8 adds favourite=1; both codes default to ascending date order when no
                    // sortOrder is given.
                    database.db.query(
                        TABLE_NAME,
                        projection,
                        "thread_id=" + threadId + " AND " + (if (uriMatcher.match(uri) != 8) "" else "favourite=1 AND ") + buildThreadFilter(
                            TABLE_NAME
                        ) +
                                if (selection != null) " AND ($selection)" else "",
                        selectionArgs,
                        null,
                        null,
                        sortOrder ?: "date"
                    )?.apply { setNotificationUri(context.contentResolver, uri) }
                }
                // Unlike getMessage, this applies buildThreadFilter, so an id whose row is
                // excluded returns an empty cursor.
                6 -> database.db.query(
                    TABLE_NAME,
                    projection,
                    "_id=" + uri.lastPathSegment + " AND " + buildThreadFilter(
                        TABLE_NAME
                    ) + if (selection != null) " AND ($selection)" else "",
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                )
                // Root URI: all filtered rows plus the caller's selection, parenthesized so an OR
                // inside it cannot widen the result past the filter.
                7 -> database.db.query(
                    TABLE_NAME,
                    projection,
                    buildThreadFilter(TABLE_NAME) + if (selection != null) " AND ($selection)" else "",
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                )
                // Favourites across all threads, defaulting to ascending date order.
                9 -> database.db.query(
                    TABLE_NAME,
                    projection,
                    "favourite=1 AND " + buildThreadFilter(
                        TABLE_NAME
                    ) + if (selection != null) " AND ($selection)" else "",
                    selectionArgs,
                    null,
                    null,
                    sortOrder ?: "date"
                )?.apply { setNotificationUri(context.contentResolver, uri) }
                else -> null
            }
        }
        catch (e: Exception) {

            App.logError("Provider.query", e)
            return null
        }
    }

    /**
     * Codes 4 and 6 are handled; other URIs, a null values argument, or code 4 without read return
     * 0.
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val context = context ?: return 0
        if (values == null) {

            return 0
        }

        when (uriMatcher.match(uri)) {
            4 -> {
                // For a thread only the read column is acted on; any other keys in values are
                // ignored.
                if (values.containsKey("read")) {
                    // seen is set alongside read in the system stores, matching the insert paths.
                    val systemValues = ContentValues(2)
                    systemValues.put("read", values.getAsInteger("read"))
                    systemValues.put("seen", values.getAsInteger("read"))

                    // Mark unread messages as read
                    database.db.query(
                        TABLE_NAME,
                        arrayOf(
                            "_id",
                            "thread_id",
                            "transport_type",
                            "system_id"
                        ),
                        "thread_id=? AND read=0",
                        arrayOf(uri.lastPathSegment),
                        null,
                        null,
                        null
                    )?.use {
                        // Each unread local row of the thread is mirrored to its system SMS or MMS
                        // row by system id and its notification is cancelled; other transport
                        // types only get the cancellation.
                        while (it.moveToNext()) {
                            val message = Message(it)

                            when (message.transportType) {
                                0 -> {

                                    context.contentResolver.update(
                                        Sms.CONTENT_URI,
                                        systemValues,
                                        "_id=?",
                                        arrayOf(java.lang.Long.toString(message.systemId))
                                    )
                                }
                                1 -> {

                                    context.contentResolver.update(
                                        Mms.CONTENT_URI,
                                        systemValues,
                                        "_id=?",
                                        arrayOf(java.lang.Long.toString(message.systemId))
                                    )
                                }
                            }

                            App.get(
                                context
                            ).getNotifications().cancel(message.threadId, message.messageId)
                        }
                    }

                    // The same object is reused for the local update with only read, so seen is
                    // written to the system stores only.
                    systemValues.clear()
                    systemValues.put("read", values.getAsInteger("read"))

                    // Returns how many local rows of the thread changed from read=0; rows already
                    // read are not touched.
                    return safeUpdate(
                        TABLE_NAME, systemValues,
                        "thread_id=? AND read=0", arrayOf(
                            uri.lastPathSegment ?: ""
                        )
                    )
                }
                else {
                    /* Not currently updating any other values */
                }
            }
            // Single update: the system store receives renamed copies of type, status and date,
            // while the local row receives values as passed.
            6 -> {
                // Update a single message
                val message =
                    getMessage(uri.lastPathSegment?.toLong() ?: 0) ?: return 0

                // Update relevant columns in the system message store
                val systemValues =
                    ContentValues(10)

                if (values.containsKey("type")) {

                    // SMS keeps the name type; any other transport maps it to the MMS name
                    // msg_box, and status likewise to st.
                    systemValues.put(
                        if (message.transportType == 0)
                            "type" else "msg_box", values.getAsInteger("type")
                    )
                }
                if (values.containsKey("status")) {

                    systemValues.put(
                        if (message.transportType == 0)
                            "status" else "st", values.getAsInteger("status")
                    )
                }
                if (values.containsKey("date")) {

                    // For non-SMS transports the date goes to the system store in seconds, as in
                    // restore.
                    systemValues.put(
                        "date",
                        if (message.transportType == 0) values.getAsLong("date")
                        else values.getAsLong("date") / 1000
                    )
                }
                // m_id is moved out of values, so it is written only to the system store; if it
                // was the only key, values becomes empty and the method returns 0 after the system
                // update.
                if (values.containsKey("m_id")) {

                    systemValues.put("m_id", values.getAsString("m_id"))
                    values.remove("m_id")
                }

                // The system write targets the row by its system id and happens only for transport
                // types 0 and 1.
                if (systemValues.size() > 0) {

                    if (message.transportType == 0) {

                        context.contentResolver.update(
                            ContentUris.withAppendedId(Sms.CONTENT_URI, message.systemId),
                            systemValues,
                            null,
                            null
                        )
                    }
                    else if (message.transportType == 1) {

                        context.contentResolver.update(
                            ContentUris.withAppendedId(Mms.CONTENT_URI, message.systemId),
                            systemValues,
                            null,
                            null
                        )
                    }
                }

                if (values.size() > 0) {

                    val numberMessagesUpdated = safeUpdate(
                        TABLE_NAME,
                        values,
                        "_id=" + message.messageId, null
                    )

                    // Thread-list and thread notifications fire only when at least one row changed
                    // and status, date or read was among the keys.
                    if (numberMessagesUpdated > 0 && (values.containsKey("status")
                                || values.containsKey("date")
                                || values.containsKey("read"))
                    ) {

                        context.contentResolver.notifyChange(threadsUri, null)
                        context.contentResolver.notifyChange(
                            ContentUris.withAppendedId(threadUri, message.threadId), null
                        )

                        if (values.containsKey("read")) {

                            context.contentResolver.notifyChange(getUnreadUri(threadsUri), null)
                        }
                    }
                    // A favourite change notifies both the all-threads favourites URI and this
                    // thread's favourites URI.
                    if (numberMessagesUpdated > 0 && values.containsKey("favourite")) {

                        context.contentResolver.notifyChange(getFavouritesUri(0), null)
                        context.contentResolver.notifyChange(
                            getFavouritesUri(message.threadId),
                            null
                        )
                    }

                    return numberMessagesUpdated
                }
            }
            else -> {
                /* Unknown Uri, or invalid values */
            }
        }

        return 0
    }
}
