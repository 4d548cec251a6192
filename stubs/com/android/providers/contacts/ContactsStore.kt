// Stand-in for the system's contacts store (content://com.android.contacts), which Robolectric lacks: raw contacts
// and their data rows (name, phone numbers) in one SQLite database, written as apps write them (ContactsContract
// RawContacts/Data inserts, e.g. in an applyBatch) and read through contacts, data/phones, data/emails and phone_lookup/<number>
// (the contacts with a number that PhoneNumberUtils.compare counts as the same), one raw contact per contact.
// Registered by the tests with Robolectric.setupContentProvider(ContactsStore::class.java, "com.android.contacts").
package com.android.providers.contacts

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.telephony.PhoneNumberUtils

class ContactsStore : ContentProvider() {

    private lateinit var helper: SQLiteOpenHelper
    private val db: SQLiteDatabase get() = helper.writableDatabase

    override fun onCreate(): Boolean {
        // A null name keeps the database in memory, so contacts last only as long as this provider
        // instance.
        helper = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)")
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, " +
                        "data1 TEXT, data2 TEXT, data3 TEXT)")
                db.execSQL("CREATE VIEW phones AS SELECT p._id AS _id, p.raw_contact_id AS contact_id, p.raw_contact_id AS raw_contact_id, " +
                        "n.data1 AS display_name, p.data1 AS data1, p.data2 AS data2, p.data3 AS data3, NULL AS photo_uri, " +
                        "1 AS has_phone_number, p.mimetype AS mimetype FROM data p LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id " +
                        "AND n.mimetype = '${StructuredName.CONTENT_ITEM_TYPE}' WHERE p.mimetype = '${Phone.CONTENT_ITEM_TYPE}'")
                db.execSQL("CREATE VIEW contacts AS SELECT raw_contact_id AS _id, data1 AS display_name, NULL AS photo_uri, NULL AS photo_thumb_uri FROM data " +
                        "WHERE mimetype = '${StructuredName.CONTENT_ITEM_TYPE}'")
                db.execSQL("CREATE VIEW emails AS SELECT _id, raw_contact_id AS contact_id, data1, data2, mimetype FROM data " +
                        "WHERE mimetype = '${Email.CONTENT_ITEM_TYPE}'")
                db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, photo_uri, data1 AS number FROM phones")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    private fun table(uri: Uri): String = when (uri.pathSegments.firstOrNull()) {
        "raw_contacts" -> "raw_contacts"
        "data" -> when (uri.pathSegments.getOrNull(1)) { "phones" -> "phones"; "emails" -> "emails"; else -> "data" }
        "contacts" -> "contacts"
        "phone_lookup" -> "phone_lookup"
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val lookup = uri.pathSegments.getOrNull(1)?.takeIf { table(uri) == "phone_lookup" }
        val numbers = if (lookup == null) emptyList() else db.query(true, "phone_lookup", arrayOf("number"), null, null, null, null, null, null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.filter { PhoneNumberUtils.compare(it, lookup) }.toList() }
        // Only contacts/<id> narrows by the id in the URI; raw_contacts/<id> and data/<id> give
        // every row, where the system provider gives that one row.
        return db.query(table(uri), projection, listOfNotNull(selection?.let { "($it)" }, uri.pathSegments.getOrNull(1)?.toLongOrNull()
                ?.takeIf { table(uri) == "contacts" }?.let { "_id=$it" }, lookup?.let { "number IN (${numbers.joinToString { "?" }})" })
                .joinToString(" AND ").ifEmpty { null }, arrayOf(*selectionArgs.orEmpty(), *numbers.toTypedArray()), null, null, sortOrder).apply {
            setNotificationUri(context!!.contentResolver, Uri.parse("content://com.android.contacts"))
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = db.insert(table(uri), "_id", values ?: ContentValues())
        if (id < 0) return null
        context!!.contentResolver.notifyChange(Uri.parse("content://com.android.contacts"), null)
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * Update and delete ignore any id in the URI and, unlike insert here and the system provider,
     * announce no change.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        db.update(table(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        db.delete(table(uri), selection, selectionArgs)

    /**
     * Null for every URI; the system provider returns each URI's MIME type.
     */
    override fun getType(uri: Uri): String? = null
}
