/*
 * Maps conversation thread ids to a contact (number, display name, photo URI), kept in memory and
 * mirrored to a JSON file in the cache directory that the constructor reads back. getContact
 * serves single lookups: it resolves a missing thread on the calling thread and saves in the
 * background. ContactLoadTask refreshes many threads on a copy of the map, then swaps the result
 * into the live map on the main thread and broadcasts ACTION_FINISHED. Both paths go through
 * refreshContact, which finds an address and hands it to finishNumber for the name and photo
 * lookup and change check.
 */
package com.soltetix.messenger.utils

import app.wifidirect.AirMsgManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.provider.ContactsContract
import android.provider.Telephony
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui3.AppPreferences
import com.google.android.mms.pdu_alt.PduHeaders
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.soltetix.messenger.App
import com.soltetix.messenger.db.Provider
import java.io.File
import java.io.InputStreamReader
import java.util.HashMap
import java.util.LinkedHashMap
import app.messages.model.Message2
import app.ui2.PhoneFormatter

class ConversationContactCache(val context: Context,
                               val settings: AppPreferences) {

    companion object {
        const val ACTION_FINISHED = "com.soltetix.messenger.utils.ConversationContactCache.ACTION_FINISHED"
        const val KEY_CACHE_RELOADED = "conversationContactCacheReloaded181031"
    }

    /**
     * This live map is shared by lookups and the load task. The task changes it only in its
     * main-thread callbacks, and only by clearing and refilling it.
     */
    val contacts: MutableMap<Long, Contact>

    init {
        val cacheFile = File(context.cacheDir, "conversationContactCache181031.json")
        var contactLookup: MutableMap<Long, Contact>? = null
        if (cacheFile.exists()) {
            cacheFile.inputStream().use { inputStream ->
                try {
                    // An empty file makes Gson return null instead of throwing, and that null
                    // becomes an empty map below.
                    contactLookup = Gson().fromJson<MutableMap<Long, Contact>>(InputStreamReader(inputStream), object : TypeToken<MutableMap<Long, Contact>>() {}.type)
                    if (contactLookup == null) {
                        contactLookup = LinkedHashMap()
                    }
                } catch (exception: Exception) {
                    // Couldn't read the file
                    settings.setConversationContactCacheReloaded(0)
                    // A file that fails to parse is dropped, and the reload time is reset to 0
                    // just above, which makes isStale return true.
                    contactLookup = null
                }
            }
        }

        this.contacts = contactLookup ?: LinkedHashMap()
    }

    fun getContact(threadId: Long): Contact? {

        if (threadId == 0L) {
            // We can't look up for threadId = 0
            return null
        }

        var contact = this.contacts[threadId]
        if (contact == null) {
            if (this.refreshContact(threadId, this.contacts)) {
                // Saves a copy made by toMap, so the background write never iterates the live map
                // while it changes.
                CacheSaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contacts.toMap())
            }

            contact = this.contacts[threadId]
        }

        // Unknown contact or one that is only named by its number
        if (contact == null || PhoneFormatter.toInternational(this.context, contact.number) == contact.name) {
            // This runs on every call that meets the condition, including hits straight from the
            // cache.
            App.get(this.context).reloadConversationContacts()
        }

        return contact
    }

    fun getThreadIds(): Set<Long> {
        // Returns the key view of the live map, not a copy, so it follows later changes to the
        // cache.
        return contacts.keys
    }

    fun isStale(): Boolean {
        val lastCacheReload = this.settings.prefs.getLong(KEY_CACHE_RELOADED, 0)
        // Example: a reload stored 90 minutes ago gives 5,400,000 ms, which is above the 3,600,000
        // ms hour, so the cache is stale. A missing key reads as 0 and counts as stale.
        return System.currentTimeMillis() - lastCacheReload > 1000 * 60 * 60
    }

    /**
     * Updates the given map (the live one or a task's copy) for one thread and returns true only
     * when its entry was added or changed. A thread already in the map keeps its stored number and
     * only has its name and photo looked up again. A new thread needs the required permissions and
     * an id other than -1 to get an address.
     */
    fun refreshContact(threadId: Long, contacts: MutableMap<Long, Contact>): Boolean {

        val contact = contacts[threadId]
        var number = if (contact == null) {
            var address: String? = null

            if (threadId == -1L) {
                App.logDebug("ConversationContactCache.getNumberForThreadId", "Invalid threadId=$threadId")
            } else if (App.get(context).hasRequiredPermissions()) {
                // The sort string ends in LIMIT 1, so only the newest message of the thread is
                // read.
                context.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId),
                        arrayOf("address"), null, null, "date DESC LIMIT 1").use {
                    if (it != null && it.moveToNext()) {
                        address = Message2(it).address
                    }
                }

                if (address == null) {
                    // Fall back to the system's conversation of this thread
                    try {
                        context.contentResolver.query(ContentUris.withAppendedId(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, threadId),
                                arrayOf("transport_type", "_id", "address", "msg_box"), "thread_id=$threadId", null,
                                "normalized_date LIMIT 1").use { conversation ->
                            if (conversation != null && conversation.moveToNext()) {
                                // SMS rows carry the address directly, while MMS rows need a
                                // second query into that message's address table.
                                if (conversation.getString(conversation.getColumnIndex("transport_type")) != "mms") {
                                    val smsAddress = conversation.getString(conversation.getColumnIndex("address")) ?: ""
                                    App.logDebug("ConversationContactCache.getNumberForThreadId", "From SMS $smsAddress")
                                    address = PhoneFormatter.toE164(context, smsAddress)
                                } else {
                                    val messageId = conversation.getLong(conversation.getColumnIndex("_id"))
                                    val messageBox = conversation.getInt(conversation.getColumnIndex("msg_box"))
                                    // A msg_box of 1 is the inbox, so the sender (FROM) is the
                                    // other party; for any other box the recipient (TO) is used.
                                    context.contentResolver.query(Uri.withAppendedPath(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, messageId), "addr"),
                                            arrayOf("address"), "type=?", arrayOf((if (messageBox == 1) PduHeaders.FROM else PduHeaders.TO).toString()), null).use { mmsAddresses ->
                                        if (mmsAddresses != null && mmsAddresses.moveToNext()) {
                                            val mmsAddress = mmsAddresses.getString(mmsAddresses.getColumnIndex("address")) ?: ""
                                            App.logDebug("ConversationContactCache.getNumberForThreadId", "From MMS $mmsAddress")
                                            address = PhoneFormatter.toE164(context, mmsAddress)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        App.logError("ConversationContactCache.getNumberForThreadId", exception)
                        address = null
                    }
                }

                if (address == null) {
                    App.logDebug("ConversationContactCache.getNumberForThreadId", "Not found for ID $threadId")
                }
            }

            address ?: ""
        } else {
            contact.number
        }

        // An empty address, from a failed lookup or a cached contact with no number, leaves the
        // map unchanged.
        if (number.isNullOrEmpty()) {
            return false
        }

        return finishNumber(threadId, contacts, contact, number)
    }

    private fun finishNumber(threadId: Long, contacts: MutableMap<Long, Contact>, contact: Contact?, number: String): Boolean {
        var number = number
        // The formatted number serves as the fallback name and as the key for the address book
        // lookup below.
        var name = PhoneFormatter.toInternational(context, number)

        // A number that parses as a device gives both the address and the name, and the address
        // book is skipped.
        val airMsgPerson = AirMsgManager.parseDevice(number)
        var contactPhotoLoadPath: String? = null
        if (airMsgPerson != null) {
            number = airMsgPerson.address!!
            name = airMsgPerson.name!!
        } else if (name.isNotEmpty() && App.get(context).hasRequiredPermissions()) {

            try {
                // If this query throws, the name stays the formatted number and no photo is set.
                context.contentResolver.query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(name)),
                        null, null, null, null).use { cursor ->
                    if (cursor != null && cursor.moveToNext()) {
                        name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)) ?: ""

                        contactPhotoLoadPath = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                    }
                }
            } catch (exception: Exception) {
            }
        }

        // A photo counts as a change only when one was found and it differs. A changed name or
        // number still replaces the whole entry, which drops a stored photo if none was found this
        // time.
        if (contact == null || contact.number != number || contact.name != name || (contactPhotoLoadPath != null && contact.photoUri != contactPhotoLoadPath)) {
            contacts[threadId] = Contact(number, name, contactPhotoLoadPath)
            return true
        } else {
            return false
        }
    }

    /**
     * Starts on the main thread, where onPreExecute copies the live map; the background work then
     * touches only that copy.
     */
    class ContactLoadTask(val cache: ConversationContactCache) : AsyncTask<Long, Map<Long, Contact>, Map<Long, Contact>?>() {

        var broadcastSent = false

        private var snapshot: HashMap<Long, Contact>? = null

        override fun onPreExecute() {
            snapshot = HashMap<Long, Contact>(cache.contacts)
        }

        override fun doInBackground(vararg params: Long?): Map<Long, Contact>? {
            var contacts = snapshot ?: HashMap<Long, Contact>()
            var updated = 0

            for ((index, threadId) in params.withIndex()) {
                if (threadId != null && cache.refreshContact(threadId, contacts)) {
                    updated++
                }

                // For real-time cache updates
                if (index + 1 == 20) {
                    // Publishes a copy once, after exactly the 20th id, so a long reload shows
                    // early results; with fewer than 20 ids nothing is published here.
                    publishProgress(HashMap<Long, Contact>(contacts))
                }
            }

            // The reload time is recorded even when nothing changed, so isStale stays false for
            // the next hour.
            cache.settings.setConversationContactCacheReloaded(System.currentTimeMillis())

            if (updated > 0) {
                // Writes the file on this worker thread before the map reaches the main thread; a
                // null result tells onPostExecute to keep the live map as it is.
                CacheSaveTask(cache).writeCache(contacts)
                return contacts
            } else {
                return null
            }
        }

        override fun onProgressUpdate(vararg values: Map<Long, Contact>?) {
            values.firstOrNull()?.let {
                // The map is cleared and refilled, so key views returned by getThreadIds stay tied
                // to it.
                cache.contacts.clear()
                cache.contacts.putAll(it)
            }

            LocalBroadcastManager.getInstance(cache.context).sendBroadcast(Intent(ACTION_FINISHED))
            broadcastSent = true
        }

        override fun onPostExecute(contacts: Map<Long, Contact>?) {
            contacts?.let {
                cache.contacts.clear()
                cache.contacts.putAll(it)
            }

            // Listeners get ACTION_FINISHED here whenever a new map was installed, or when
            // onProgressUpdate sent none.
            if (!broadcastSent || contacts != null) {
                LocalBroadcastManager.getInstance(cache.context).sendBroadcast(Intent(ACTION_FINISHED))
            }
        }
    }

    /**
     * Overwrites the cache file with the JSON of the first map passed. writeCache can also be
     * called directly, which writes on the current thread, as the load task does.
     */
    class CacheSaveTask(val cache: ConversationContactCache) : AsyncTask<Map<Long, Contact>, Any, Unit>() {

        override fun doInBackground(vararg params: Map<Long, Contact>) {
            writeCache(*params)
        }

        fun writeCache(vararg params: Map<Long, Contact>) {
            File(cache.context.cacheDir, "conversationContactCache181031.json").outputStream().use { outputStream ->
                Gson().toJson(params[0]).toByteArray().let { bytes ->
                    outputStream.write(bytes)
                }
            }
        }
    }

    /**
     * The short JSON keys must stay the same to read files already written. Because every
     * parameter has a default, Gson can use the no-argument constructor, and a missing key keeps
     * its default.
     */
    data class Contact(
            @SerializedName("num") var number: String = "",

            @SerializedName("nm")
            var name: String = "",

            @SerializedName("ph") var photoUri: String? = null)
}
