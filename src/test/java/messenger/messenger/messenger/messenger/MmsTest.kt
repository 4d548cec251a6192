/*
 * Robolectric tests that drive the chat, media, voice and wallpaper screens through their real
 * views, then check what reached the shadow SmsManager, the message store, files and preferences.
 * Before each test, setUp installs the message and contact providers, grants permissions, makes
 * the app the default SMS app, and clears the shadow's last-sent and last-downloaded parameters
 * and the app's message table, so a waitFor on those parameters sees only the current test's work.
 * Outgoing MMS are checked by parsing the PDU the app wrote, through sentPdu and parts. The
 * receive path is fed hand-built PDUs from notificationInd and retrieveConf. Tests that point a
 * base URL at a local HttpServer restore it in finally.
 */
package messenger.messenger.messenger.messenger

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentProviderOperation
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.Telephony
import android.telephony.SmsManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.EditText
import android.view.ViewGroup
import android.speech.RecognizerIntent
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.messages.model.DatabaseHelper
import app.messages.model.Message2
import com.android.providers.contacts.ContactsStore
import com.android.providers.telephony.SystemMessageStore
import com.giphy.sdk.ui.Giphy
import com.giphy.sdk.ui.views.GiphyDialogFragment
import com.google.android.mms.pdu_alt.EncodedStringValue
import com.google.android.mms.pdu_alt.PduBody
import com.google.android.mms.pdu_alt.PduComposer
import com.google.android.mms.pdu_alt.PduParser
import com.google.android.mms.pdu_alt.PduPart
import com.google.android.mms.pdu_alt.SendReq
import com.soltetix.messenger.App
import com.soltetix.messenger.NotificationService
import com.soltetix.messenger.ResourceDownloadService
import com.soltetix.messenger.WapDeliverReceiver
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.chat.MediaActivity
import com.soltetix.messenger.chat.MmsContactActivity
import com.soltetix.messenger.chat.MmsDetailActivity
import com.soltetix.messenger.chat.WallpaperColourActivity
import com.soltetix.messenger.chat.WallpaperPreviewActivity
import com.soltetix.messenger.db.MmsHelper
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.main.SettingsWallpaperActivity
import com.sun.net.httpserver.HttpServer
import ezvcard.Ezvcard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowTelephony
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MmsTest {
    /**
     * JUnit builds a new instance for each test, so this always holds the application of the
     * running test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The chat partner everywhere: threadId, openChat, the received PDUs and the wallpaper file
     * and preference are all keyed by it.
     */
    private val number = "+15551234567"
    /**
     * A getter, so each read calls SmsManager.getDefault() again rather than holding one shadow
     * across tests.
     */
    private val sms get() = shadowOf(SmsManager.getDefault())

    @Before
    fun setUp() {
        // One store is registered under all three authorities, so sms, mms and mms-sms URIs read
        // and write the same data.
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        Robolectric.setupContentProvider(ContactsStore::class.java, ContactsContract.AUTHORITY)
        // Grants every permission the app lists as required, so no screen stops at a permission
        // request.
        shadowOf(app).grantPermissions(*App.getApp(app).requiredPermissions.toTypedArray())
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        // Both slots are cleared because the tests poll them for non-null to learn that a send or
        // a download has started.
        sms.clearLastSentMultimediaMessageParams()
        sms.clearLastDownloadedMultimediaMessageParams()
        // Empties the app's own message table, so the rows a test counts are only its own.
        DatabaseHelper.getInstance(app).db.delete("message", null, null)
        // FileProvider keeps the paths of the first test's files directory in a static cache.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        addSmsService(mmsEnabled = true)
    }

    /**
     * Drains the main looper's queue, so work posted by the screens and broadcasts delivered to
     * the main thread run now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Up to 1000 tries with an idle and a 20 ms sleep after each failed check, so background work
     * gets at least about 20 seconds; a condition already true returns before any idle.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(1000) { if (what()) return; idle(); Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /**
     * Looked up again on each call, so assertions compare against whatever thread the app stored
     * its messages in.
     */
    private fun threadId() = Provider.getThreadId(app, number)

    /**
     * setup() creates, starts and resumes the activity; the idle that follows lets work it posted
     * during those steps run before the test clicks anything.
     */
    private fun openChat(): ChatActivity = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java)
            .setData(Uri.parse("smsto:$number")).putExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", threadId())).setup().get().also { idle() }

    /**
     * A 40 by 30 all-red PNG; the tests check a width of 40 and the centre pixel at (20, 15) to
     * prove the bytes sent are this image.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Answers the activity the chat started for a result, as the picker would. */
    private fun answer(chat: Activity, data: Intent) {
        // The queued start is consumed, so each call pairs with exactly one earlier click that
        // started a picker.
        val started = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    /** The SendReq handed to SmsManager, read back through the content URI it was given. */
    private fun sentPdu(): SendReq = PduParser(app.contentResolver.openInputStream(sms.lastSentMultimediaMessageParams.contentUri)!!
            .use { it.readBytes() }, true).parse() as SendReq

    /**
     * Body parts in index order, from 0 to partsNum - 1.
     */
    private fun SendReq.parts() = (0 until body.partsNum).map { body.getPart(it) }

    /**
     * Sends a picture and then a contact from the attach panel, checking each PDU, the sent status
     * and the rows stored in the thread.
     */
    @Test
    fun attachingAnImageAndAContactSendsThemAsMmsToTheChat() {
        // Handed to the chat below as a plain file URI, the way a gallery result would be.
        val image = File(app.filesDir, "photo.png").apply { writeBytes(png()) }
        // Both data rows use a back reference to result 0, the raw contact inserted first, so the
        // name and the number belong to that contact.
        val ops = arrayListOf(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build(),
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, "Anna Berg").build(),
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "+14155550101").build())
        // The id is taken from the first result, the raw contact insert.
        val contactId = ContentUris.parseId(app.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri!!)
        val chat = openChat()
        var sent = 0
        // Counts ACTION_MMS_SENT broadcasts on the local broadcast manager; exactly one is
        // expected after the picture's send is confirmed.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { sent++ }
        }, IntentFilter("com.soltetix.messenger.ACTION_MMS_SENT"))

        // Opens the attach panel; the idle lets it show before its gallery button is clicked.
        chat.findViewById<View>(R.id.button_attach).performClick()
        idle()
        chat.findViewById<View>(R.id.button_gallery).performClick()
        answer(chat, Intent().setData(Uri.fromFile(image)))
        // Polled because the send has not necessarily reached SmsManager when answer returns.
        waitFor { sms.lastSentMultimediaMessageParams != null }
        val photo = sentPdu()
        assertEquals(number, photo.to.single().string)
        // single fails on zero or several matches, so the PDU may carry other parts but must hold
        // exactly one PNG.
        val picture = photo.parts().single { String(it.contentType) == "image/png" }
        val bitmap = BitmapFactory.decodeByteArray(picture.data, 0, picture.data.size)
        assertEquals(40, bitmap.width)
        assertEquals(Color.RED, bitmap.getPixel(20, 15))
        // The carrier's M-Send.conf (status ok) marks the stored row sent.
        sms.lastSentMultimediaMessageParams.sentIntent!!.send(app, Activity.RESULT_OK, Intent().putExtra(SmsManager.EXTRA_MMS_DATA, byteArrayOf(0x8C.toByte(), 0x81.toByte(), 0x98.toByte(), 0x54, 0, 0x8D.toByte(), 0x90.toByte(), 0x92.toByte(), 0x80.toByte())))
        idle()
        // moveToNext reads the first MMS row of the thread, the only one so far; its type must
        // have become 2 once the confirmation arrived.
        assertEquals(2, app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId()), null, "transport_type=1", null, null)!!.use { it.moveToNext(); Message2(it).type })
        // and is counted, as the coins and the achievements count it
        assertEquals(1, sent)

        // Cleared so the next waitFor sees the contact's send, not the picture's.
        sms.clearLastSentMultimediaMessageParams()
        chat.findViewById<View>(R.id.button_contact).performClick()
        // The result is a Contacts URI built from the batch id; the chat turns it into a vCard
        // part.
        answer(chat, Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)))
        waitFor { sms.lastSentMultimediaMessageParams != null }
        val card = sentPdu()
        assertEquals(number, card.to.single().string)
        // The vCard part is parsed back with ez-vcard, and its first card must hold the contact's
        // display name and its one number.
        val vCard = Ezvcard.parse(String(card.parts().single { String(it.contentType) == "text/x-vcard" }.data)).first()
        assertEquals("Anna Berg", vCard.formattedName.value)
        assertEquals("+14155550101", vCard.telephoneNumbers.single().text)
        // Both are stored in the chat's thread as MMS.
        assertEquals(2, app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId()), null, "transport_type=1", null, null)!!.use { it.count })
    }

    /**
     * Sends the same picture twice, answering the first send with RESULT_OK and no data and the
     * second with an MMS error code, then checks the stored rows, the deleted PDU files and the
     * status icons.
     */
    @Test
    fun aSendWithoutAReplyIsMarkedSentAndAFailedOneFailedWithItsFileDeleted() {
        val image = File(app.filesDir, "photo.png").apply { writeBytes(png()) }
        val chat = openChat()
        chat.findViewById<View>(R.id.button_attach).performClick()
        idle()
        // The results are applied in this order, and the row expectation below follows it.
        for (result in listOf(Activity.RESULT_OK, SmsManager.MMS_ERROR_UNSPECIFIED)) {
            // Cleared on each pass so waitFor waits for this pass's send.
            sms.clearLastSentMultimediaMessageParams()
            chat.findViewById<View>(R.id.button_gallery).performClick()
            answer(chat, Intent().setData(Uri.fromFile(image)))
            waitFor { sms.lastSentMultimediaMessageParams != null }
            val sent = sms.lastSentMultimediaMessageParams.sentIntent!!
            // No reply data is attached: this is the send without a reply that the name refers to.
            sent.send(app, result, null)
            idle()
            // The PendingIntent's saved intent carries the path of the file written for this send
            // in file_path; after either result that file must be gone.
            assertFalse(File(shadowOf(sent).savedIntent.getStringExtra("file_path")!!).exists())
        }
        val rows = app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId()), null, "transport_type=1", null, null)!!
                .use { c -> List(c.count) { c.moveToNext(); Message2(c) } }
        // In send order: the RESULT_OK send is stored with type 2 and status 0, the failed one
        // with type 4 and status 64.
        assertEquals(listOf(2 to 0, 4 to 64), rows.map { it.type to it.status })
        // the failed one shows the failed icon
        val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured and laid out by hand at 1080 by 1920 on every poll, so its children
        // exist and reflect the latest data; child 1 is the failed message, whose status icon must
        // be visible.
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.childCount == 2 && list.getChildAt(1).findViewById<View>(R.id.imageView_status).visibility == View.VISIBLE
        }
    }

    /**
     * Stores a received MMS whose only part is a vCard with an N property and no FN, opens it from
     * the chat, and checks that saving starts a contacts insert with the card's number.
     */
    @Test
    fun aReceivedContactWithoutANameShowsInTheChatAndItsSaveAddsTheNumber() {
        // The card has N and TEL but no FN, which is the no-name case.
        val card = "BEGIN:VCARD\nVERSION:2.1\nN:Doe;Jane\nTEL:5551234\nEND:VCARD"
        MmsHelper.insertMms(app, Message2(0, threadId(), number, System.currentTimeMillis(), null, 1, 1,
                mmsType = "text/x-vcard", parts = listOf(Message2.Media2("text/x-vcard", card.toByteArray(), Uri.EMPTY))), null)
        val chat = openChat()
        val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
        // Polls until the stored MMS shows as the list's one item.
        waitFor { list.adapter!!.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The click starts MmsContactActivity; the activity is then built from that very intent,
        // so it reads the card the chat passed on.
        list.getChildAt(0).findViewById<View>(R.id.textView_message).performClick()
        val contact = Robolectric.buildActivity(MmsContactActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        contact.findViewById<View>(R.id.button_send).performClick()
        val insert = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        // The phone extra is the TEL value exactly as written in the card.
        assertEquals("5551234", insert.getStringExtra("phone"))
    }

    /**
     * Serves a two-item trending list from a local server, picks the second GIF in the picker
     * dialog, and checks which rendition was sent as MMS.
     */
    @Test
    fun aGifPickedFromTheAttachPanelIsSentAsMms() {
        var query: String? = null
        // Port 0 lets the system pick a free port; the handler reads it back from address to build
        // absolute media URLs.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                val base = "http://127.0.0.1:${address.port}"
                // The second GIF's small MP4 and original are over 500 KB, so its fixed-height GIF is sent.
                fun item(id: String, mp4Size: Int, size: Int) = """{"id":"$id","images":{"downsized_small":{"mp4":"$base/$id/small.mp4","mp4_size":"$mp4Size"},
                    "original":{"url":"$base/$id/original.gif","size":"$size"},"fixed_height":{"url":"$base/$id/fixed_height.gif","size":"2000"}}}"""
                // Only the trending path returns JSON and records its query; any other path
                // returns the text "bytes of" plus the path, so the sent GIF's bytes name the URL
                // that was downloaded.
                val body = if (path == "/v1/gifs/trending") { query = exchange.requestURI.query; """{"data":[${item("one", 3000, 4000)},${item("two", 600000, 900000)}]}""".toByteArray() }
                        else "bytes of $path".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // Points the Giphy client at the local server; the finally block puts the default back so
        // later tests are unaffected.
        Giphy.baseUrl = "http://127.0.0.1:${server.address.port}"
        try {
            val chat = openChat()
            chat.findViewById<View>(R.id.button_attach).performClick()
            idle()
            chat.findViewById<View>(R.id.button_gif).performClick()
            idle()
            // The picker is found by its fragment tag; the first child of its root view is the
            // list of results.
            val picker = chat.supportFragmentManager.findFragmentByTag("giphy_dialog") as GiphyDialogFragment
            val list = (picker.requireView() as ViewGroup).getChildAt(0) as ViewGroup
            // Two children once both trending items are bound.
            waitFor { list.childCount == 2 }
            assertEquals("api_key=YOUR_GIPHY_API_KEY", query)
            // Child 1 is the second item, whose small MP4 and original are both too large.
            list.getChildAt(1).performClick()
            waitFor { sms.lastSentMultimediaMessageParams != null }
            // The dialog has been dismissed once the pick is sent.
            assertTrue(picker.dialog == null)
            val gif = sentPdu().parts().single { String(it.contentType) == "image/gif" }
            // The fixed-height URL was fetched, not the original or the MP4.
            assertEquals("bytes of /two/fixed_height.gif", String(gif.data))
            // Exactly one MMS row is stored for the pick.
            assertEquals(1, app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId()), null, "transport_type=1", null, null)!!.use { it.count })
        } finally {
            server.stop(0)
            Giphy.baseUrl = "https://api.giphy.com"
        }
    }

    /** An M-Notification.ind as an MMSC pushes it: a message of 2 KB from [number] waiting at [location]. */
    private fun notificationInd(location: String) = ByteArrayOutputStream().apply {
        write(byteArrayOf(0x8C.toByte(), 0x82.toByte(), 0x98.toByte()))
        // Each text value is written null-terminated by appending a 0 byte.
        write("T-1".toByteArray() + 0)
        write(byteArrayOf(0x8D.toByte(), 0x90.toByte(), 0x89.toByte()))
        val from = "$number/TYPE=PLMN".toByteArray() + 0
        // The length written before the address is from.size + 1 because it also counts the single
        // byte written next.
        write(from.size + 1)
        write(0x80)
        write(from)
        write(byteArrayOf(0x8A.toByte(), 0x80.toByte(), 0x8E.toByte(), 0x02, 0x08, 0x00))
        write(byteArrayOf(0x88.toByte(), 0x04, 0x81.toByte(), 0x02, 0x01, 0x00))
        write(0x83)
        // The location is written last; the test later requires the download to use exactly this
        // URL.
        write(location.toByteArray() + 0)
    }.toByteArray()

    /** The M-Retrieve.conf the MMSC returns: a picture from [number]. */
    private fun retrieveConf(image: ByteArray): ByteArray {
        val req = SendReq()
        req.from = EncodedStringValue(number)
        req.addTo(EncodedStringValue("+15550000000"))
        // The date field holds seconds, hence the division of the millisecond clock.
        req.date = System.currentTimeMillis() / 1000
        req.body = PduBody().apply {
            addPart(PduPart().apply { contentType = "image/png".toByteArray(); contentLocation = "a.png".toByteArray(); data = image })
        }
        // The picture part travels in a SendReq so PduComposer can encode it; the byte at index 1
        // of the encoded array is then overwritten, and the result is what the download's content
        // URI receives.
        return PduComposer(app, req).make().also { it[1] = 0x84.toByte() }
    }

    /** Runs the started NotificationService intents as the system would. */
    private fun runNotificationService() {
        // Drains the shadow's queue of started services and returns once it is empty.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            // Intents for other services are taken off the queue and dropped.
            if (intent.component?.className != NotificationService::class.java.name) continue
            val service = Robolectric.buildService(NotificationService::class.java, intent).create().get()
            // onHandleIntent is not public, so it is invoked through reflection, synchronously on
            // the test thread; the idle then runs what it posted.
            NotificationService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java).apply { isAccessible = true }.invoke(service, intent)
            idle()
        }
    }

    /**
     * Feeds a WAP push to the receiver, answers the download it starts with a picture, and checks
     * the acknowledgement, the stored message, the broadcast and the notification.
     */
    @Test
    fun aWapPushIsDownloadedStoredAcknowledgedAndNotified() {
        // Records the thread_id extra of each ACTION_MMS_RECEIVED broadcast; a missing extra would
        // show as 0.
        val received = ArrayList<Long>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent.getLongExtra("thread_id", 0)) }
        }, IntentFilter("com.soltetix.messenger.ACTION_MMS_RECEIVED"))
        val location = "http://mmsc.example/m/1"

        // The system delivers the push to the default SMS app's receiver.
        app.sendBroadcast(Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setComponent(ComponentName(app, WapDeliverReceiver::class.java))
                .setType("application/vnd.wap.mms-message").putExtra("data", notificationInd(location)))
        // The receiver answers the notification by asking SmsManager to download from its
        // location.
        waitFor { sms.lastDownloadedMultimediaMessageParams != null }
        val download = sms.lastDownloadedMultimediaMessageParams
        assertEquals(location, download.locationUrl)
        val image = png()
        // Writes the reply into the content URI the app gave the download, then reports the
        // download as successful through its PendingIntent.
        app.contentResolver.openOutputStream(download.contentUri)!!.use { it.write(retrieveConf(image)) }
        download.downloadedIntent!!.send(app, Activity.RESULT_OK, null)

        // The download is acknowledged with an M-NotifyResp.ind carrying the transaction id.
        waitFor { sms.lastSentMultimediaMessageParams != null }
        waitFor { received.isNotEmpty() }
        val threadId = threadId()
        // Exactly one received broadcast, naming the number's thread.
        assertEquals(listOf(threadId), received)
        val rows = app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId), null, "transport_type=1", null, null)!!
                .use { c -> List(c.count) { c.moveToNext(); Message2(c) } }
        // The single stored MMS has type 1, unlike the 2 that a confirmed send gets.
        assertEquals(1, rows.single().type)
        // Loads the parts so the stored PNG bytes can be compared with the ones in the reply.
        rows.single().loadMmsParts(app, false)
        assertTrue(rows.single().parts!!.any { it.mimeType == "image/png" && it.data.contentEquals(image) })
        // The notification indication is replaced by the message.
        app.contentResolver.query(Telephony.Mms.CONTENT_URI, null, "m_type=130", null, null)!!.use { assertEquals(0, it.count) }
        // Runs the NotificationService starts queued by the receive path; afterwards a
        // notification must exist with the thread id as tag and id 1.
        runNotificationService()
        waitFor { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(threadId.toString(), 1) != null }
    }

    /**
     * Puts one MMS picture and one plain text row in the thread, and checks that the media screen
     * lists only the picture and opens its detail screen.
     */
    @Test
    fun theMediaScreenListsTheChatsPicturesAndOpensThem() {
        // The text row is inserted with transport_type 0, so it must not show on the media screen.
        MmsHelper.insertMms(app, Message2(0, threadId(), number, System.currentTimeMillis(), null, 1, 1,
                mmsType = "image/png", parts = listOf(Message2.Media2("image/png", png(), Uri.EMPTY))), null)
        app.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, threadId()), android.content.ContentValues().apply {
            put("transport_type", 0); put("type", 1); put("address", number); put("body", "no picture here")
        })
        val media = Robolectric.buildActivity(MediaActivity::class.java, Intent(app, MediaActivity::class.java).putExtra("thread_id", threadId())).setup().get()
        val list = media.findViewById<RecyclerView>(R.id.recyclerView)
        // Exactly one item: the text row is left out.
        waitFor { list.adapter!!.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 600)
        // Tapping the picture starts MmsDetailActivity with the sender's number as extra.
        list.getChildAt(0).performClick()
        val opened = shadowOf(media).nextStartedActivity
        assertEquals(MmsDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(number, opened.getStringExtra("com.soltetix.messenger.chat.MmsDetailActivity.EXTRA_NUMBER"))
    }

    @Test
    fun voiceGivesSpeechAsTextOrSendsARecording() {
        // Granted here on top of the required permissions from setUp.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val chat = openChat()
        chat.findViewById<View>(R.id.button_microphone).performClick()
        // The dialog's button starts speech recognition for a result, answered next with one
        // recognised phrase.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_stt).performClick()
        answer(chat, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("see you at noon")))
        // The recognised phrase becomes the message field's text.
        assertEquals("see you at noon", chat.findViewById<EditText>(R.id.editText_message).text.toString())

        chat.findViewById<View>(R.id.button_microphone).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_record).performClick()
        idle()
        // The record button sits in the keyboard frame; the first click starts recording, as the
        // status text shows, and the second click stops it.
        val record = chat.findViewById<ViewGroup>(R.id.frame_keyboard).findViewById<View>(R.id.button)
        record.performClick()
        assertEquals(chat.getString(R.string.chat_voicerecord_recording), chat.findViewById<TextView>(R.id.textView_voiceStatus).text)
        // What the recorder wrote: one AAC track.
        val recording = File(app.cacheDir, "voice.m4a").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Registers one mono 24 kHz AAC track for the file's path, so the shadow MediaExtractor
        // finds it when the recording is read back.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recording.path), MediaFormat.createAudioFormat("audio/mp4a-latm", 24000, 1), byteArrayOf(1, 2, 3, 4))
        record.performClick()
        chat.findViewById<View>(R.id.button_sendVoice).performClick()
        waitFor { sms.lastSentMultimediaMessageParams != null }
        val voice = sentPdu().parts().single { String(it.contentType) == "audio/mp3" }
        // The sent part must carry the file's four bytes unchanged.
        assertTrue(voice.data.contentEquals(byteArrayOf(1, 2, 3, 4)))
    }

    /**
     * Sets a gallery image and then a colour as the chat's wallpaper through the chat menu,
     * checking the saved file, the preference and what the wallpaper view shows.
     */
    @Test
    fun aWallpaperImageOrColourChosenFromTheChatMenuIsSavedAndShown() {
        val image = File(app.filesDir, "beach.png").apply { writeBytes(png()) }
        val chat = openChat()
        val wallpaper = chat.findViewById<ImageView>(R.id.imageView_wallpaper)
        chat.findViewById<View>(R.id.button_wallpaper).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_gallery).performClick()
        // The gallery button starts WallpaperPreviewActivity for a result; the preview is built
        // from that intent and is itself answered with the image as a picker would.
        val started = shadowOf(chat).nextStartedActivityForResult.intent
        val preview = Robolectric.buildActivity(WallpaperPreviewActivity::class.java, started).setup().get()
        answer(preview, Intent().setData(Uri.fromFile(image)))
        // Polls until the preview has decoded the image.
        waitFor { preview.findViewById<ImageView>(R.id.imageView_preview).drawable != null }
        preview.findViewById<View>(R.id.imageButton_ok).performClick()
        waitFor { preview.isFinishing }
        // Only the preview's result code is passed back to the chat, with no data.
        shadowOf(chat).receiveResult(started, shadowOf(preview).resultCode, null)
        // The picture is stored under wallpapers, with the chat's number as the file name.
        assertTrue(File(app.filesDir, "wallpapers/$number").exists())
        // Polls until the wallpaper is a bitmap whose centre pixel has a red channel above 240,
        // which leaves room for scaling or compression of the all-red PNG.
        waitFor { (wallpaper.drawable as? BitmapDrawable)?.bitmap?.let { Color.red(it.getPixel(it.width / 2, it.height / 2)) > 240 } == true }

        chat.findViewById<View>(R.id.button_wallpaper).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_colour).performClick()
        val colourIntent = shadowOf(chat).nextStartedActivityForResult.intent
        val colours = Robolectric.buildActivity(WallpaperColourActivity::class.java, colourIntent).setup().get()
        // Position 0 of the colour list is expected to be the material red read below.
        colours.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Here both the result code and the intent are passed back, since the colour travels in
        // the intent.
        shadowOf(chat).receiveResult(colourIntent, shadowOf(colours).resultCode, shadowOf(colours).resultIntent)
        val red = chat.getColor(R.color.md_red_500)
        // The preference holds "0x" followed by the colour int in hexadecimal.
        assertEquals("0x" + red.toString(16), App.getApp(app).prefs.getWallpaper(number))
        assertEquals(red, (wallpaper.drawable as ColorDrawable).color)
    }

    /**
     * Chooses a remote wallpaper on the settings screen, served by a local server, and checks that
     * a chat opened afterwards shows it.
     */
    @Test
    fun aRemoteWallpaperChosenInTheProfileIsPreviewedSavedAndShownBehindTheChat() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Serves the generated PNG at the one path the download is expected to request.
            createContext("/res/wallpapers/wallpaper01.png") { exchange -> png().let { exchange.sendResponseHeaders(200, it.size.toLong()); exchange.responseBody.use { out -> out.write(it) } } }
            start()
        }
        // Remote wallpapers are fetched relative to this base; finally puts the default back.
        ResourceDownloadService.baseUrl = "http://127.0.0.1:${server.address.port}/res/"
        try {
            val settings = Robolectric.buildActivity(SettingsWallpaperActivity::class.java).setup().get()
            // Position 1 of the settings list is expected to be the wallpaper served above.
            settings.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            val preview = Robolectric.buildActivity(WallpaperPreviewActivity::class.java, shadowOf(settings).nextStartedActivityForResult.intent).setup().get()
            // A BitmapDrawable appears once the download has been decoded.
            waitFor { preview.findViewById<ImageView>(R.id.imageView_preview).drawable is BitmapDrawable }
            preview.findViewById<View>(R.id.imageButton_ok).performClick()
            waitFor { preview.isFinishing }
            // The preview's result is never passed back to the settings screen, yet the chat
            // opened afterwards must show the wallpaper.
            val wallpaper = openChat().findViewById<ImageView>(R.id.imageView_wallpaper)
            waitFor { (wallpaper.drawable as? BitmapDrawable)?.bitmap?.let { Color.red(it.getPixel(it.width / 2, it.height / 2)) > 240 } == true }
        } finally {
            server.stop(0)
            ResourceDownloadService.baseUrl = "https://resources.example/res/"
        }
    }
}
