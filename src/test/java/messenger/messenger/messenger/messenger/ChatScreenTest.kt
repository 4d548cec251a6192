/*
 * Drives the chat screen and the screens that lead to it or open from it, with SMS sending
 * observed through Robolectric's SmsManager shadow. setUp registers the telephony provider and
 * grants the app's required permissions. It makes the app the default SMS package, registers an
 * "isms" binder via addSmsService and clears any recorded send. It then empties the app's message
 * table and turns off in-app sounds. Tests seed rows with store(), open ChatActivity with an
 * smsto: URI and a thread id extra, and click views. They read results through rows(), the
 * shadow's lastSentMultipartTextMessageParams, started intents and the latest dialog. A send is
 * completed by firing the recorded sentIntents with a result code, which is how the app learns the
 * outcome.
 */
package messenger.messenger.messenger.messenger

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.telephony.SmsManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.messages.model.DatabaseHelper
import com.android.internal.telephony.ISms
import com.android.providers.telephony.SystemMessageStore
import com.soltetix.messenger.App
import com.soltetix.messenger.DelayedSendService
import com.soltetix.messenger.SplashActivity
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.chat.FavouriteLikedActivity
import com.soltetix.messenger.chat.FavouritesActivity
import com.soltetix.messenger.chat.LocationActivity
import com.soltetix.messenger.chat.RecipientInputActivity
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.main.MainActivity
import com.soltetix.messenger.utils.QuickReplyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowTelephony
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val number = "+15551234567"
    /**
     * A getter, so each use reads the shadow of whatever SmsManager.getDefault() returns at that
     * moment.
     */
    private val sms get() = shadowOf(SmsManager.getDefault())

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        // Grants every permission the app lists as required, so no screen stops to request them.
        shadowOf(app).grantPermissions(*App.getApp(app).requiredPermissions.toTypedArray())
        // Sending and deleting need the default SMS role; tests switch to "other.app" to reach the
        // branches without it.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        addSmsService()
        // Clears any record left from an earlier test, so a null check means nothing was sent in
        // this test.
        sms.clearLastSentMultipartTextMessageParams()
        // the app's store outlives a test; the in-app sounds need a real media player
        DatabaseHelper.getInstance(app).db.delete("message", null, null)
        App.getApp(app).prefs.prefs.edit().putBoolean("inappSounds", false).apply()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the app's background tasks, running the main looper meanwhile. */
    private fun waitFor(what: () -> Boolean) {
        // Checks before idling, up to 250 rounds with 20 ms sleeps, then fails with "timed out".
        repeat(250) { if (what()) return; idle(); Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /**
     * Inserts into the thread's URI with transport 0 and type 1 by default, returning the new row
     * id parsed from the returned URI.
     */
    private fun store(threadId: Long, body: String, type: Int = 1) = ContentUris.parseId(app.contentResolver.insert(
            ContentUris.withAppendedId(Provider.threadUri, threadId),
            ContentValues().apply { put("transport_type", 0); put("type", type); put("address", number); put("body", body); put("read", 1) })!!)

    /** The thread's rows as (body, type, status, favourite). */
    private fun rows(threadId: Long) = app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId), null, null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) listOf(c.getString(c.getColumnIndex("body")), c.getInt(c.getColumnIndex("type")),
                c.getInt(c.getColumnIndex("status")), c.getInt(c.getColumnIndex("favourite"))) else null }.toList()
    }

    private fun openChat(threadId: Long): ChatActivity {
        val intent = Intent(app, ChatActivity::class.java).setData(Uri.parse("smsto:$number"))
                .putExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", threadId)
        // idle after setup lets the screen's loading callbacks fill the list before the test reads
        // it.
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun type(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.editText_message).setText(text)
        chat.findViewById<View>(R.id.button_send).performClick()
    }

    private fun bubble(chat: ChatActivity, body: String): TextView {
        val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView create child views;
        // first throws NoSuchElementException if no bound bubble shows this body.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textView_message) }.first { it.text.toString() == body }
    }

    /** Opens the message menu of the bubble with this body and clicks the item with this label. */
    private fun menu(chat: ChatActivity, body: String, label: Int) {
        // Tapping a bubble opens a dialog; its items are found as TextViews under the content view
        // and matched by the label's string.
        bubble(chat, body).performClick()
        val items = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).allTextViews()
        items.first { it.text.toString() == chat.getString(label) }.performClick()
        idle()
    }

    /**
     * Collects TextViews depth-first through nested ViewGroups; other views contribute nothing.
     */
    private fun View.allTextViews(): List<TextView> = when (this) {
        is TextView -> listOf(this)
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTextViews() }
        else -> emptyList()
    }

    @Test
    fun openingAThreadFromTheStartShowsItsMessages() {
        val threadId = Provider.getThreadId(app, number)
        store(threadId, "hello there")
        store(threadId, "second one")
        val start = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number")).putExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", threadId)
        // SplashActivity forwards to MainActivity, which forwards to ChatActivity; each hop builds
        // the next activity from the intent the previous one started.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, start).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, next.component!!.className)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, next).setup().get().also { idle() }
        assertEquals(number, chat.address)
        // Both stored messages are in the adapter.
        assertEquals(2, chat.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertNotNull(bubble(chat, "second one"))
        // a tap into the input after an incoming message offers the quick-reply emojis, which go into the input
        chat.findViewById<EditText>(R.id.editText_message).apply { requestFocus(); performClick() }
        // Only the first quick-reply emoji is tapped; its text must become the whole input.
        val emoji = chat.findViewById<QuickReplyView>(R.id.quickReply).getChildAt(0) as TextView
        emoji.performClick()
        assertEquals(emoji.text.toString(), chat.findViewById<EditText>(R.id.editText_message).text.toString())
    }

    @Test
    fun sendingTwoTextsStoresThemAndSendsThemToTheNumber() {
        val threadId = Provider.getThreadId(app, number)
        val chat = openChat(threadId)
        for (text in listOf("first text", "second text")) {
            type(chat, text)
            // Sending happens off the main thread, so the test polls until the recorded parts join
            // back into this text.
            waitFor { sms.lastSentMultipartTextMessageParams?.parts?.joinToString("") == text }
            val params = sms.lastSentMultipartTextMessageParams
            assertEquals(number, params.destinationAddress)
            assertEquals("", chat.findViewById<EditText>(R.id.editText_message).text.toString())
            // Before the radio answers, the newest row's status is nonzero.
            assertNotEquals(0, rows(threadId).last()[2])
            // Firing the first sent PendingIntent with RESULT_OK tells the app the send succeeded;
            // idle runs the resulting update, leaving type 2, status 0.
            params.sentIntents[0].send(app, Activity.RESULT_OK, null)
            idle()
        }
        assertEquals(listOf(listOf("first text", 2, 0, 0), listOf("second text", 2, 0, 0)), rows(threadId))
    }

    @Test
    fun attachLocationSendsAMapLinkToTheDevicesLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // before any location is known the map opens all the same
        Robolectric.buildActivity(LocationActivity::class.java).setup().also { idle() }
        // The fix is set only after the first LocationActivity run, so that run had no location to
        // show.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405 })
        val chat = openChat(Provider.getThreadId(app, number))
        chat.findViewById<Button>(R.id.button_attach).performClick()
        idle()
        chat.findViewById<Button>(R.id.button_location).performClick()
        // The location button starts LocationActivity for result; that activity is built from the
        // request intent and its result is fed back to the chat.
        val request = shadowOf(chat).nextStartedActivityForResult
        val location = Robolectric.buildActivity(LocationActivity::class.java, request.intent).setup().get().also { idle() }
        location.findViewById<Button>(R.id.button_send).performClick()
        // Pressing send must finish the location screen with its result set.
        assertTrue(location.isFinishing)
        shadowOf(chat).receiveResult(request.intent, shadowOf(location).resultCode, shadowOf(location).resultIntent)
        waitFor { sms.lastSentMultipartTextMessageParams != null }
        assertEquals(number, sms.lastSentMultipartTextMessageParams.destinationAddress)
        // The link carries the latitude and longitude set above, in that order and
        // comma-separated.
        assertEquals("https://maps.google.com/maps?q=52.52,13.405", sms.lastSentMultipartTextMessageParams.parts.joinToString(""))
    }

    @Test
    fun sendBranches() {
        val threadId = Provider.getThreadId(app, number)
        val chat = openChat(threadId)
        // an empty text is not sent
        type(chat, "")
        idle()
        // Nothing is sent and no row is stored for an empty input.
        assertNull(sms.lastSentMultipartTextMessageParams)
        assertTrue(rows(threadId).isEmpty())
        // a send the radio reports failed marks the row failed
        type(chat, "will fail")
        waitFor { sms.lastSentMultipartTextMessageParams != null }
        // A generic-failure result makes the stored row keep type 2 but take status 64.
        sms.lastSentMultipartTextMessageParams.sentIntents[0].send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null)
        idle()
        assertEquals(listOf(listOf("will fail", 2, 64, 0)), rows(threadId))
        // not the default SMS app: nothing is sent, the text stays and the role is asked for
        sms.clearLastSentMultipartTextMessageParams()
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("other.app")
        type(chat, "kept")
        idle()
        assertNull(sms.lastSentMultipartTextMessageParams)
        assertEquals("kept", chat.findViewById<EditText>(R.id.editText_message).text.toString())
        // Still only the failed row: no new row is stored while the role is missing.
        assertEquals(1, rows(threadId).size)
    }

    @Test
    fun aScheduledSmsIsSentByTheServiceWhenDue() {
        val threadId = Provider.getThreadId(app, number)
        val chat = openChat(threadId)
        chat.findViewById<Button>(R.id.button_attach).performClick()
        idle()
        // The schedule button opens a date dialog and then a time dialog, each confirmed with its
        // positive button before the text is typed.
        chat.findViewById<Button>(R.id.button_schedule).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick() // date, then time
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        type(chat, "later")
        waitFor { rows(threadId).isNotEmpty() }
        // The scheduled row is stored with type 6 and nothing goes out yet.
        assertEquals(6, rows(threadId)[0][1])
        assertNull(sms.lastSentMultipartTextMessageParams)
        // onHandleIntent is called directly; on the first run the row is not due, so an alarm is
        // set and nothing is sent.
        val service = Robolectric.buildService(DelayedSendService::class.java).create().get()
        service.onHandleIntent(null)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertNotNull(alarms.peekNextScheduledAlarm())
        assertNull(sms.lastSentMultipartTextMessageParams)
        // when it is due
        val id = app.contentResolver.query(Provider.contentUri, arrayOf("_id"), "type=6", null, null)!!.use { it.moveToNext(); it.getLong(0) }
        app.contentResolver.update(ContentUris.withAppendedId(Provider.contentUri, id), ContentValues().apply { put("date", System.currentTimeMillis() - 1000) }, null, null)
        service.onHandleIntent(null)
        assertEquals(number, sms.lastSentMultipartTextMessageParams.destinationAddress)
        assertEquals(listOf("later"), sms.lastSentMultipartTextMessageParams.parts)
        // After the service sends it, the thread holds a single row, now of type 2.
        assertEquals(listOf(2), rows(threadId).map { it[1] })
    }

    @Test
    fun theMessageMenuCopiesForwardsFavouritesAndDeletesTheChosenMessage() {
        val threadId = Provider.getThreadId(app, number)
        store(threadId, "one")
        store(threadId, "two")
        val chat = openChat(threadId)
        menu(chat, "two", R.string.chat_message_copyText)
        // Copy puts the body as the first item of the primary clip.
        assertEquals("two", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        menu(chat, "two", R.string.chat_message_forward)
        // Forward opens RecipientInputActivity with the body as EXTRA_TEXT.
        val forward = shadowOf(chat).nextStartedActivity
        assertEquals(RecipientInputActivity::class.java.name, forward.component!!.className)
        assertEquals("two", forward.getStringExtra(Intent.EXTRA_TEXT))
        menu(chat, "one", R.string.favourites_like)
        val liked = shadowOf(chat).nextStartedActivity
        assertEquals(FavouriteLikedActivity::class.java.name, liked.component!!.className)
        // Only "one" is marked favourite; rows are listed "one" then "two".
        assertEquals(listOf(1, 0), rows(threadId).map { it[3] })
        // the like plays its animation and closes
        val likedScreen = Robolectric.buildActivity(FavouriteLikedActivity::class.java, liked).setup().get()
        // idleFor advances the looper clock by a second so the like screen's delayed close runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(likedScreen.isFinishing)
        // the chat menu's favourites lists the liked message
        chat.findViewById<Button>(R.id.button_favourites).performClick()
        val favourites = Robolectric.buildActivity(FavouritesActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        // The favourites screen loads off the main thread, so its count is polled.
        waitFor { favourites.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        menu(chat, "one", R.string.chat_message_delete)
        waitFor { rows(threadId).size == 1 }
        assertEquals("two", rows(threadId)[0][0])
    }

    @Test
    fun deleteBranches() {
        val threadId = Provider.getThreadId(app, number)
        store(threadId, "one")
        store(threadId, "two")
        store(threadId, "three")
        val chat = openChat(threadId)
        // not the default SMS app: a dialog explains, asks for the role, and deletes once it is granted
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("other.app")
        // Without the role, delete opens an explanatory dialog whose positive button asks for the
        // role with request code 9; no row is deleted before the result arrives.
        menu(chat, "one", R.string.chat_message_delete)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(9, request.requestCode)
        assertEquals(3, rows(threadId).size)
        // The role is restored before the result is delivered, so the pending delete can run.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitFor { rows(threadId).size == 2 }
        // several chosen by long press are deleted together from the action mode
        bubble(chat, "two").let { (it.parent as View).performLongClick() }
        bubble(chat, "three").let { (it.parent as View).performClick() }
        idle()
        // The adapter is cast to ChatMessageAdapter to reach its action mode, whose delete removes
        // both selected rows, leaving none after "one" went earlier.
        val adapter = chat.findViewById<RecyclerView>(R.id.recyclerView).adapter as app.chat.ui.ChatMessageAdapter
        adapter.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
        waitFor { rows(threadId).isEmpty() }
    }

    @Test
    fun theChatMenuBlocksMutesAndClearsTheChat() {
        val threadId = Provider.getThreadId(app, number)
        store(threadId, "one")
        val chat = openChat(threadId)
        val prefs = App.getApp(app).prefs
        // the toolbar's toggle opens the menu below it, each button it shows whole inside, with its word
        shadowOf(chat).clickMenuItem(R.id.action_toggle)
        // idleFor a second lets the menu's opening animation finish before positions are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Window coordinates of a view as a Rect, so containment inside the menu can be checked.
        fun View.rect() = IntArray(2).also { getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + width, it[1] + height) }
        val menu = chat.findViewById<View>(R.id.layout_menu).rect()
        val buttons = listOf(R.id.button_call, R.id.button_videoCall, R.id.button_color, R.id.button_wallpaper, R.id.button_mute, R.id.button_ringtone,
                R.id.button_search, R.id.button_favourites, R.id.button_block, R.id.button_shortcut, R.id.button_media, R.id.button_clearChat).map { chat.findViewById<Button>(it) }
        // Each of the twelve buttons must be shown, labelled, non-zero in height and fully inside
        // the menu's bounds.
        assertTrue(chat.isMenuOpen && buttons.all { it.isShown && it.text.isNotEmpty() && it.height > 0 && menu.contains(it.rect()) })
        chat.findViewById<Button>(R.id.button_mute).performClick()
        assertTrue(prefs.isChatMuted(number))
        chat.findViewById<Button>(R.id.button_block).performClick()
        assertTrue(prefs.isChatBlocked(number))
        // Once the chat is blocked, the mute button is disabled.
        assertFalse(chat.findViewById<Button>(R.id.button_mute).isEnabled)
        // Swatch 4 of the colour picker tints the chat with the colour the picker showed.
        chat.findViewById<Button>(R.id.button_color).performClick()
        ShadowDialog.getLatestDialog().findViewById<GridLayout>(R.id.gridLayout).getChildAt(4).performClick()
        // The toolbar's background must be a ColorDrawable holding R.color.chatColor4.
        assertEquals(chat.getColor(R.color.chatColor4), (chat.findViewById<View>(R.id.toolbar).background as ColorDrawable).color)
        chat.findViewById<Button>(R.id.button_clearChat).performClick()
        idle()
        assertTrue(rows(threadId).isEmpty())
        // with a dialer on the phone, the contact dialog's Call dials the number
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.dialer"; name = "Dialer" } })
        // A tap on the toolbar opens the contact dialog.
        chat.findViewById<View>(R.id.toolbar).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button_call).performClick()
        // Intents are compared through toUri(0), as Intent has no value equality.
        assertEquals(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")).toUri(0), shadowOf(chat).nextStartedActivity.toUri(0))
    }

    @Test
    fun sharedTextWithAnAddressOpensTheChatWithTheText() {
        // The share form carries the address in an "address" extra and the text in EXTRA_TEXT.
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra("address", number).putExtra(Intent.EXTRA_TEXT, "look at this")
        // as other apps send an SMS with a text
        val sendTo = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number")).putExtra("sms_body", "look at this")
        for (start in listOf(share, sendTo)) {
            // With an address, RecipientInputActivity finishes at create and starts the chat with
            // an smsto: URI for the number.
            val picker = Robolectric.buildActivity(RecipientInputActivity::class.java, start).create().get()
            assertTrue(picker.isFinishing)
            val next = shadowOf(picker).nextStartedActivity
            assertEquals(Uri.parse("smsto:$number"), next.data)
            val chat = Robolectric.buildActivity(ChatActivity::class.java, next).setup().get()
            // The text is put into the input after a delay, so the clock is advanced 600 ms first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            assertEquals("look at this", chat.findViewById<EditText>(R.id.editText_message).text.toString())
        }
        // without an address the contact picker shows
        val choose = Robolectric.buildActivity(RecipientInputActivity::class.java, Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "x")).setup().get()
        assertFalse(choose.isFinishing)
        assertTrue(choose.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.isAdded)
    }
}

/**
 * The phone's SMS service: SmsManager asks it for the preferred subscription (divideMessage) and for the carrier's
 * settings, which allow MMS when mmsEnabled is set.
 */
internal fun addSmsService(mmsEnabled: Boolean = false) = ShadowServiceManager.addBinderService("isms", ISms::class.java, object : ISms.Default() {
    // Each call hands out a new Binder.
    override fun asBinder() = Binder()
    // With mmsEnabled false the service returns null carrier settings.
    override fun getCarrierConfigValuesForSubscriber(subId: Int): Bundle? =
            if (mmsEnabled) Bundle().apply { putBoolean(SmsManager.MMS_CONFIG_MMS_ENABLED, true) } else null
})
