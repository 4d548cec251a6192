/*
 * Robolectric tests of incoming SMS. A hand-built PDU is broadcast as SMS_DELIVER or SMS_RECEIVED,
 * the NotificationService starts this produces are run by hand, and the results are read back from
 * the app's thread provider, the notification manager, the clipboard and SmsManager. setUp
 * registers the message and contact stores, grants the app's permissions and adds a contact for
 * the sender, so notifications can show a name. The helpers chain: deliverAndNotify makes the app
 * the default SMS app, receives the standard message, runs the services and waits for the thread's
 * notification, and tap replays one of that notification's actions. The remaining tests cover an
 * open chat, blocking, another default app, OTP copying, summary dismissal, the reminder alarm and
 * a push.
 */
package messenger.messenger.messenger.messenger

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import app.ui2.PhoneFormatter
import com.android.providers.contacts.ContactsStore
import com.android.providers.telephony.SystemMessageStore
import com.soltetix.messenger.App
import com.soltetix.messenger.FirebaseMessagingService
import com.soltetix.messenger.NotificationService
import com.soltetix.messenger.SplashActivity
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelephony
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ReceiveSmsTest {
    /**
     * The plain Robolectric Application; App.getApp(app) is used wherever App's own members are
     * needed.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the shadow reflects the notification manager's current state on every use.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * International form of the number stored for the contact as "+44 7700 900123"; the
     * notification title shows the contact's name even though the spacing differs.
     */
    private val sender = "+447700900123"
    private val body = "Hi, your code is 482913"

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        // Grants every permission the app lists as required, so no path stops on a missing
        // permission.
        shadowOf(app).grantPermissions(*App.getApp(app).requiredPermissions.toTypedArray())
        addSmsService()
        Robolectric.setupContentProvider(ContactsStore::class.java, ContactsContract.AUTHORITY)
        // The contact whose name the deliver test expects as the notification title.
        addContact(app, "Maya Lind", "+44 7700 900123")
        // blockedSenderIsDropped asserts that no service is queued at all, so this earlier start
        // has to be cleared.
        shadowOf(app).clearStartedServices() // the app's start queued the sticker catalog's download
    }

    /** A real SMS-DELIVER PDU: no SMSC, international originating address, GSM 7-bit text. */
    private fun pdu(from: String, text: String): ByteArray {
        val out = ByteArrayOutputStream()
        val digits = from.removePrefix("+")
        // The address length byte counts digits, not bytes, and the type byte is 0x91 for a sender
        // starting with + and 0x81 otherwise.
        out.write(byteArrayOf(0x00, 0x04, digits.length.toByte(), if (from.startsWith("+")) 0x91.toByte() else 0x81.toByte()))
        (digits + if (digits.length % 2 == 1) "F" else "").chunked(2).forEach { out.write(Integer.parseInt("${it[1]}${it[0]}", 16)) }
        out.write(byteArrayOf(0x00, 0x00, 0x42, 0x30, 0x21, 0x21, 0x43, 0x05, 0x00))
        // The user data length is the number of characters, written as a single byte.
        out.write(text.length)
        var acc = 0
        var bits = 0
        for (c in text) {
            // Each character adds 7 bits above those already held: 'H' (0x48) leaves acc 0x48 with
            // 7 bits, then 'i' (0x69) shifted by 7 gives acc 0x34C8 with 14 bits.
            acc = acc or (c.code shl bits)
            bits += 7
            // Each full byte is written low bits first: from 0x34C8 the byte 0xC8 is written,
            // leaving acc 0x34 and 6 bits.
            while (bits >= 8) { out.write(acc and 0xFF); acc = acc ushr 8; bits -= 8 }
        }
        // Flushes the remaining bits: the 23-character body is 161 bits, which makes 20 full bytes
        // plus this 1-bit byte.
        if (bits > 0) out.write(acc)
        return out.toByteArray()
    }

    /**
     * Without explicit PDUs, one PDU of the standard sender and body is sent; passing several
     * sends the parts of one multipart message.
     */
    private fun receive(action: String, vararg pdus: ByteArray = arrayOf(pdu(sender, body))) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName)
                .putExtra("pdus", arrayOf<Any>(*pdus)).putExtra("format", "3gpp"))
        // Lets the receiver run and queue its service starts before the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun becomeDefaultSmsApp() {
        // Deliver-path tests call this; the SMS_RECEIVED test leaves the app as a non-default app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
    }

    /** Runs the started NotificationService intents (and those they start) as the system would. */
    private fun runServices() {
        while (true) {
            // Drains the started-service queue until empty; starts for other services are consumed
            // and dropped.
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className != NotificationService::class.java.name) continue
            val service = Robolectric.buildService(NotificationService::class.java, intent).create().get()
            // onHandleIntent is called through reflection with access forced, which lets it run
            // synchronously on the test thread.
            NotificationService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
                    .apply { isAccessible = true }.invoke(service, intent)
            // Idles after each intent, so main-thread work it posted runs and any service it
            // starts is handled on a later pass.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The thread notification, posted from a pool thread. */
    private fun awaitNotification(threadId: Long): Notification {
        // Polls up to 100 times at 50 ms, about five seconds, for the notification with the thread
        // id as tag and id 1.
        repeat(100) {
            notifications.getNotification(threadId.toString(), 1)?.let { return it }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("no notification for thread $threadId")
    }

    private fun threadRows(threadId: Long, selection: String? = null): Int =
            app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId), null, selection, null, null)!!.use { it.count }

    private fun deliverAndNotify(): Pair<Long, Notification> {
        becomeDefaultSmsApp()
        receive(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
        runServices()
        // The thread id is looked up only after delivery, so it is the thread the stored message
        // went to.
        val threadId = Provider.getThreadId(app, sender)
        return threadId to awaitNotification(threadId)
    }

    private fun tap(action: Notification.Action, results: Bundle? = null) {
        // The PendingIntent's saved intent is replayed as a service start, with any RemoteInput
        // results attached as the system would attach them.
        val intent = shadowOf(action.actionIntent).savedIntent
        if (results != null) RemoteInput.addResultsToIntent(action.remoteInputs, intent, results)
        app.startService(intent)
        runServices()
    }

    @Test
    fun deliveredSmsIsStoredNotifiedAndAnsweredFromTheNotification() {
        val (threadId, notification) = deliverAndNotify()
        // Exactly one row with the body and type 1, the inbox type, is stored for the thread.
        assertEquals(1, threadRows(threadId, "body='$body' AND type=1"))
        assertEquals("Maya Lind", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Replies through the action that has a RemoteInput, with the text under the "reply_text"
        // key.
        tap(notification.actions.first { it.remoteInputs != null }, Bundle().apply { putCharSequence("reply_text", "On my way") })
        // The reply goes out as a multipart send to the sender, with a single part.
        val sent = shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams
        assertEquals(sender, sent.destinationAddress)
        assertEquals(listOf("On my way"), sent.parts)
        // Replying also leaves no unread rows in the thread and cancels the thread's notification.
        assertEquals(0, threadRows(threadId, "read=0"))
        assertNull(notifications.getNotification(threadId.toString(), 1))
    }

    @Test
    fun tappingTheNotificationOpensItsChatThroughTheStartAndMarksItRead() {
        val (threadId, notification) = deliverAndNotify()
        // The notification's content intent opens the splash, which starts the main screen, which
        // in turn starts the chat.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // The chat loads its thread on pool threads; once its messages show, it has the thread marked read.
        repeat(100) { if (threadRows(threadId, "read=0") > 0) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); runServices() } }
        assertEquals(0, threadRows(threadId, "read=0"))
    }

    @Test
    fun anOpenChatOfTheThreadHoldsTheNotificationBack() {
        becomeDefaultSmsApp()
        val threadId = Provider.getThreadId(app, sender)
        // The chat is opened on the sender's thread before the message arrives, with the thread id
        // under the chat's EXTRA_THREAD_ID key.
        Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).setData(Uri.parse("smsto:$sender"))
                .putExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", threadId)).setup()
        receive(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
        runServices()
        // The message is still stored, but no message ids are recorded for a notification.
        assertEquals(1, threadRows(threadId))
        assertTrue(App.getApp(app).prefs.getNotificationMessageIds().isEmpty())
    }

    @Test
    fun blockedSenderIsDropped() {
        // Blocked before the broadcast, so no row reaches the system store and no service is
        // started.
        App.getApp(app).prefs.setChatBlocked(sender, true)
        becomeDefaultSmsApp()
        receive(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
        app.contentResolver.query(Telephony.Sms.CONTENT_URI, null, null, null, null)!!.use { assertEquals(0, it.count) }
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun receivedSmsIsSyncedAndNotifiedWhenAnotherAppIsDefault() {
        // The default app stores the message; this app syncs its thread and notifies the newest row.
        app.contentResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, ContentValues().apply {
            // The row goes into the system's inbox under the thread that Telephony creates or
            // finds for the sender.
            put("address", sender); put("body", body); put("thread_id", Telephony.Threads.getOrCreateThreadId(app, sender))
        })
        // a message in two parts is notified once
        receive(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, pdu(sender, "Hi, your code"), pdu(sender, " is 482913"))
        val threadId = Provider.getThreadId(app, sender)
        val id = app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId), arrayOf("_id"), "body='$body'", null, null)!!
                .use { it.moveToNext(); it.getLong(0) }
        // Drains every queued start, so the next assertion also proves that nothing else was
        // started.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertEquals(listOf(NotificationService::class.java.name), started.map { it.component!!.className })
        // The start carries the id of the newest matching row under EXTRA_ID; 0 is the fallback
        // when the extra is missing.
        assertEquals(id, started[0].getLongExtra("com.soltetix.messenger.EXTRA_ID", 0))
        // a sender blocked under his international number is not notified when he comes in the national format
        App.getApp(app).prefs.setChatBlocked(sender, true)
        // With the SIM country "gb", the national number below can be matched to the blocked
        // international one.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("gb")
        // simCountry is cleared here, before the national number is handled, and again in finally,
        // so no value stays set for later tests.
        PhoneFormatter.simCountry = null
        try {
            // No leading +, so the PDU carries type 0x81 and the 11 digits padded with F.
            receive(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, pdu("07700900123", body))
            assertNull(shadowOf(app).nextStartedService)
        } finally {
            PhoneFormatter.simCountry = null
        }
    }

    @Test
    fun copyOtpPutsTheCodeOnTheClipboardAndMarksTheThreadRead() {
        val (threadId, notification) = deliverAndNotify()
        // Chooses the action whose saved intent has the ACTION_COPY_OTP action.
        tap(notification.actions.first { it.actionIntent.let { pi -> shadowOf(pi).savedIntent.action } == "com.soltetix.messenger.ACTION_COPY_OTP" })
        // The six-digit code from the body ends up as the clipboard's first item.
        assertEquals("482913", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals(0, threadRows(threadId, "read=0"))
        assertTrue(App.getApp(app).prefs.getNotificationMessageIds().isEmpty())
        assertNull(notifications.getNotification(threadId.toString(), 1))
    }

    @Test
    fun dismissingTheSummaryClearsEveryThreadNotification() {
        val (threadId, _) = deliverAndNotify()
        // The summary is posted with a null tag and id 0; replaying its delete intent clears the
        // thread notification and the stored ids as well.
        app.startService(shadowOf(notifications.getNotification(null, 0).deleteIntent).savedIntent)
        runServices()
        assertNull(notifications.getNotification(threadId.toString(), 1))
        assertNull(notifications.getNotification(null, 0))
        assertTrue(App.getApp(app).prefs.getNotificationMessageIds().isEmpty())
    }

    @Test
    fun appStartSchedulesTheReminderThatTheAlarmShows() {
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
                .first { shadowOf(it.operation).savedIntent.getIntExtra("id", 0) == 11 }
        // The reminder fires more than 59 minutes (3,540,000 ms) after the app started.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 59 * 60 * 1000)
        // The alarm is fired by broadcasting its saved intent directly.
        app.sendBroadcast(shadowOf(alarm.operation).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        // The reminder is posted with id 13 on the "reminder" channel.
        val reminder = notifications.getNotification(13)
        assertNotNull(reminder)
        assertEquals("reminder", reminder.channelId)
        // Its tap goes through the start to the premium offer
        val splash = Robolectric.buildActivity(com.soltetix.messenger.SplashActivity::class.java, shadowOf(reminder.contentIntent).savedIntent).setup().get()
        val main = Robolectric.buildActivity(com.soltetix.messenger.main.MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Collects every activity the main screen started, and prints them as the failure message
        // if the premium screen is missing.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), com.soltetix.messenger.premium.PremiumActivity::class.java.name in started)
    }

    @Test
    fun pushOpensTheTelegramClientAfresh() {
        // Shadows the outer app with the App instance, whose prefs and telegram field are used.
        val app = App.getApp(app)
        // SharedPreferences applies to memory at once, so the flag is visible to the service
        // below.
        app.prefs.prefs.edit().putBoolean("telegramOn", true).apply()
        val before = app.telegram
        // A messaging event without a payload is enough for telegram to end up holding a different
        // object.
        Robolectric.buildService(FirebaseMessagingService::class.java, Intent("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1)
        assertNotSame(before, app.telegram)
    }
}
