/*
 * Checks how the app keeps local copies of messages in step with a system SMS/MMS content provider
 * registered under the sms, mms and mms-sms authorities. Tests insert rows into that system store
 * through the content resolver. They then sync with SyncService or write through the app's
 * Provider, and read results back through Provider URIs. setUp empties the local message table
 * because its singleton survives between tests, so every test starts with no local rows. One test
 * also follows the startup path from the splash screen through the sync service to the
 * conversation list and a chat.
 */
package messenger.messenger.messenger.messenger

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import android.provider.Telephony
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.messages.model.DatabaseHelper
import com.android.providers.telephony.SystemMessageStore
import com.soltetix.messenger.App
import com.soltetix.messenger.SplashActivity
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.db.SyncService
import com.soltetix.messenger.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTelephony

@RunWith(RobolectricTestRunner::class)
class MessageStoreTest {
    /**
     * Set at construction; JUnit creates a new instance for each test, so this is still that
     * test's application.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val resolver get() = app.contentResolver

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        // Grants every permission the app object lists as required, so the code paths that check
        // them go ahead.
        shadowOf(app).grantPermissions(*App.getApp(app).requiredPermissions.toTypedArray())
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        // The local store is a process-wide singleton: it outlives each test's application
        DatabaseHelper.getInstance(app).db.delete("message", null, null)
        shadowOf(app).clearStartedServices() // the app's start queued the sticker catalog's download
    }

    /** An SMS in the system store; returns its thread. */
    private fun sms(address: String, body: String, date: Long, read: Int = 1): Long {
        // The store assigns a thread from the address, so messages from the same number share a
        // thread, which is read back through the returned row URI.
        val uri = resolver.insert(Telephony.Sms.Inbox.CONTENT_URI, ContentValues().apply {
            put("address", address); put("body", body); put("date", date); put("read", read)
        })!!
        return resolver.query(uri, arrayOf("thread_id"), null, null, null)!!.use { it.moveToNext(); it.getLong(0) }
    }

    /**
     * Reads one column from each row as strings, in the given order, null where the column is
     * null; the default ordering by date keeps the expected lists stable.
     */
    private fun local(uri: Uri, column: String = "body", selection: String? = null, order: String? = "date"): List<String?> =
            resolver.query(uri, arrayOf(column), selection, null, order)!!.use { c -> List(c.count) { c.moveToNext(); c.getString(c.getColumnIndex(column)) } }

    /**
     * Idles every looper, not only the main one, so work posted to any of them has run before the
     * next check.
     */
    private fun idle() = ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }

    @Test
    fun startSyncsTheSystemStoreAndListsTheConversations() {
        // Two numbers with two messages each; the second from the first number is unread, and its
        // thread id is kept to check the chat intent.
        sms("+15550001", "hello", 1000)
        val unread = sms("+15550001", "how are you", 2000, read = 0)
        sms("+15550002", "first", 1500)
        sms("+15550002", "last from two", 3000)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val sync = shadowOf(app).nextStartedService
        assertEquals(SyncService::class.java.name, sync.component!!.className)
        // The service is created and started by hand with start id 1, since Robolectric does not
        // run started services on its own.
        Robolectric.buildService(SyncService::class.java, sync).create().startCommand(0, 1)
        idle()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val end = System.currentTimeMillis() + 5000
        // Polls for up to five seconds of real time, sleeping and idling, until both rows are
        // bound, since the list fills in asynchronously.
        while (list.childCount < 2 && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }

        assertEquals(2, list.childCount)
        val rows = List(2) { list.getChildAt(it) }
        // Each row shows its thread's newest message, newest thread first: the second number's
        // message at 3000 comes before the first number's at 2000.
        assertEquals(listOf("last from two", "how are you"), rows.map { it.findViewById<TextView>(R.id.textView_message).text.toString() })
        assertTrue(rows[0].findViewById<TextView>(R.id.textView_name).text.contains("555"))
        // The thread holding an unread message shows its name in bold; a missing typeface counts
        // as normal.
        assertEquals(listOf(Typeface.NORMAL, Typeface.BOLD), rows.map { it.findViewById<TextView>(R.id.textView_name).typeface?.style ?: Typeface.NORMAL })

        // Clicking the first number's row opens the chat with its thread id and an smsto URI for
        // its address.
        rows[1].performClick()
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(unread, chat.getLongExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", 0))
        assertEquals("smsto:+15550001", chat.dataString)
    }

    @Test
    fun syncThreadCopiesSmsAndMmsAndLaterMessages() {
        val thread = sms("+15550001", "hello", 1_000_000)
        // An MMS in the same thread with an address row and two parts, a text part and an image
        // part with no text. MMS dates count seconds, so 2000 falls after the SMS's 1,000,000 ms
        // and look sorts after hello.
        val mms = resolver.insert(Telephony.Mms.Inbox.CONTENT_URI, ContentValues().apply {
            put("thread_id", thread); put("date", 2000); put("read", 1); put("m_type", 132)
        })!!
        resolver.insert(Uri.parse("content://mms/${mms.lastPathSegment}/addr"), ContentValues().apply { put("address", "+15550001"); put("type", 137) })
        resolver.insert(Uri.parse("content://mms/${mms.lastPathSegment}/part"), ContentValues().apply { put("ct", "text/plain"); put("text", "look") })
        resolver.insert(Uri.parse("content://mms/${mms.lastPathSegment}/part"), ContentValues().apply { put("ct", "image/jpeg") })

        // Two messages are copied: the SMS and the MMS, whose text and image parts become one
        // local row.
        assertEquals(2, SyncService.syncThread(app, thread))
        val threadUri = ContentUris.withAppendedId(Provider.threadUri, thread)
        assertEquals(listOf("hello", "look"), local(threadUri))
        // The MMS row records the image part's content type, while the SMS row has none.
        assertEquals(listOf(null, "image/jpeg"), local(threadUri, "mms_type"))
        assertEquals(listOf("+15550001", "+15550001"), local(threadUri, "address"))

        // ProviderObserver passes the system store's change on to the conversation list's URI
        var listChanged = false
        resolver.registerContentObserver(Provider.threadsUri, false, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) { listChanged = true }
        })
        // A new SMS in the system store notifies the conversation list URI but leaves the local
        // thread rows unchanged until the next sync.
        sms("+15550001", "later", 3_000_000)
        idle()
        assertTrue(listChanged)
        assertEquals(listOf("hello", "look"), local(threadUri))
        // The next sync copies only the new message, and a sync with nothing new returns 0.
        assertEquals(1, SyncService.syncThread(app, thread))
        assertEquals(listOf("hello", "look", "later"), local(threadUri))
        assertEquals(0, SyncService.syncThread(app, thread))
    }

    @Test
    fun providerWritesThreadsThroughTheSystemStore() {
        // An unknown number gets its thread from the system store, then from the local rows
        val thread = Provider.getThreadId(app, "+15550003")
        // Zero would mean no thread was obtained.
        assertNotEquals(0L, thread)
        val threadUri = ContentUris.withAppendedId(Provider.threadUri, thread)
        // Inserting into the thread URI also writes the message into the system SMS table, and the
        // row URI returned can be queried back locally.
        val message = resolver.insert(threadUri, ContentValues().apply {
            put("transport_type", 0); put("type", 2); put("address", "+15550003"); put("body", "sent"); put("read", 0)
        })!!
        assertEquals(listOf("sent"), local(Telephony.Sms.CONTENT_URI, selection = "thread_id=$thread"))
        assertEquals(listOf("sent"), local(message))
        // Asking again for the same number gives the same thread.
        assertEquals(thread, Provider.getThreadId(app, "+15550003"))

        // Updating the thread URI marks its messages read both in the system table and locally.
        resolver.update(threadUri, ContentValues().apply { put("read", 1) }, null, null)
        assertEquals(listOf("1"), local(Telephony.Sms.CONTENT_URI, "read", "thread_id=$thread"))
        assertEquals(listOf("1"), local(threadUri, "read"))

        // Deleting the thread removes its one message from both stores and reports a count of 1.
        assertEquals(1, resolver.delete(threadUri, null, null))
        assertEquals(emptyList<String>(), local(Telephony.Sms.CONTENT_URI, selection = "thread_id=$thread"))
        assertEquals(emptyList<String>(), local(threadUri))
    }

    @Test
    fun providerUrisKeepTheNewestMessageOfEachThreadAndFilterTransports() {
        // Rows go straight into the local table, bypassing the system store, so the Provider's
        // queries are tested on their own.
        val db = DatabaseHelper.getInstance(app).db
        fun row(thread: Long, transport: Int, date: Long, body: String, read: Int = 1, favourite: Int = 0) = db.insert("message", null, ContentValues().apply {
            put("thread_id", thread); put("transport_type", transport); put("date", date); put("body", body); put("read", read); put("favourite", favourite)
        })
        // Thread 1 has a1 at date 1 and a2 at date 5, which is unread and favourite; thread 2 has
        // the unread b1 at 3 and a transport 4 row at 9; a transport 0 row with thread 0 sits at
        // 10.
        row(1, 0, 1, "a1")
        row(1, 3, 5, "a2", read = 0, favourite = 1)
        row(2, 1, 3, "b1", read = 0)
        val telegram = row(2, 4, 9, "b telegram")
        row(0, 0, 10, "no thread")

        // One row per thread with its newest message: a2 for thread 1, and b1 for thread 2 because
        // the transport 4 row at 9 is left out, as is the thread 0 row.
        assertEquals(listOf("a2", "b1"), local(Provider.threadsUri, order = null))
        // Both threads hold an unread message, a2 and b1, so both appear in the unread view.
        assertEquals(listOf("1", "2"), local(Provider.getUnreadUri(Provider.threadsUri), "thread_id", order = null))
        // The content URI lists the remaining messages by date 1, 3, 5; the transport 4 row and
        // the thread 0 row at 10 are not included.
        assertEquals(listOf("a1", "b1", "a2"), local(Provider.contentUri))
        // Only a2 is favourite, and both arguments return that single row.
        assertEquals(listOf("a2"), local(Provider.getFavouritesUri(1)))
        assertEquals(listOf("a2"), local(Provider.getFavouritesUri(0)))
        assertEquals(listOf("a1", "a2"), local(ContentUris.withAppendedId(Provider.threadUri, 1)))
        // Asking for the transport 4 row by its id returns nothing, so the transport filter holds
        // for single-row URIs too.
        assertEquals(emptyList<String>(), local(ContentUris.withAppendedId(Provider.contentUri, telegram)))
        // A path the provider does not match gives a null cursor rather than an exception.
        assertNull(resolver.query(Uri.withAppendedPath(Provider.contentUri, "other/path"), null, null, null, null))
    }
}
