/*
 * Creates and opens messages.db at schema version 1 through one process-wide helper, so every
 * caller shares the same helper and its connection. onCreate runs only when the file does not yet
 * exist, and builds the single table with its two indexes.
 */
package app.messages.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's own message store: one "message" table holding SMS and MMS copied from the system
 * provider plus AirMsg and Telegram messages. Reached through db.Provider and db.SyncService.
 */
class DatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, "messages.db", null, 1) {

    /**
     * Each read calls writableDatabase, which opens the file on first use (running onCreate if
     * needed) and returns the cached database after that.
     */
    val db: SQLiteDatabase
        get() = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE message (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "thread_id INTEGER NOT NULL DEFAULT 0, " +
                "transport_type INTEGER NOT NULL DEFAULT 0, " +
                "system_id INTEGER, " +
                "address TEXT, " +
                "body TEXT, " +
                "date INTEGER NOT NULL DEFAULT 0, " +
                "type INTEGER NOT NULL DEFAULT 0, " +
                "read INTEGER NOT NULL DEFAULT 0, " +
                "status INTEGER NOT NULL DEFAULT -1, " +
                "creator TEXT, " +
                "favourite INTEGER NOT NULL DEFAULT 0, " +
                "mms_type TEXT, " +
                "sub_id INTEGER NOT NULL DEFAULT -1)")
        // The composite index lets rows of one thread_id come back ordered by date without a
        // separate sort.
        db.execSQL("CREATE INDEX message_thread_date ON message (thread_id, date)")
        // Indexes the (transport_type, system_id) pair so a row can be found by both values
        // together.
        db.execSQL("CREATE INDEX message_system ON message (transport_type, system_id)")
    }

    /**
     * With the version fixed at 1 this is never called. Raising the version without adding steps
     * here would leave existing tables unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        @Volatile
        private var instance: DatabaseHelper? = null

        @JvmStatic
        fun getInstance(context: Context): DatabaseHelper {
            // Double-checked locking: the volatile read skips the lock once the helper is set, and
            // the second check inside synchronized stops two threads from both building one.
            // applicationContext keeps the singleton from holding an Activity.
            return instance ?: synchronized(this) {
                instance ?: DatabaseHelper(context.applicationContext).also { instance = it }
            }
        }
    }
}
