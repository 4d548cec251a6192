/*
 * Tests the emoji keyboard, the sticker keyboard, sticker-set downloads paid in coins, the sticker
 * store, the daily gift and the coins earned per message. setUp registers the message provider,
 * grants SMS and contact permissions, makes the app the default SMS package and empties the local
 * message table. tearDown stops any HTTP server and restores both download base URLs.
 * installCatalog loads the sticker catalog, and serve answers image requests from a local
 * HttpServer. Tests that download a set call serve before installCatalog, and tests that use the
 * store or keyboard lists call installCatalog before opening those screens.
 */
package messenger.messenger.messenger.messenger

import app.messages.model.DatabaseHelper
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.SmsManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.emoji.EmojiKeyboardFragment
import app.sticker.StickerFragment
import app.sticker.StickerManager
import com.android.providers.telephony.SystemMessageStore
import com.google.android.material.tabs.TabLayout
import com.soltetix.messenger.App
import com.soltetix.messenger.ResourceDownloadService
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.main.MainActivity
import com.soltetix.messenger.premium.CoinsPurchaseActivity
import com.soltetix.messenger.sticker.DailyGiftDialog
import com.soltetix.messenger.sticker.StickerSet
import com.soltetix.messenger.sticker.StickerSetActivity
import com.soltetix.messenger.sticker.StickerStoreActivity
import com.soltetix.messenger.sticker.StickerStoreFragment
import com.sun.net.httpserver.HttpServer
import emoji.EmojiHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTelephony
import org.robolectric.shadows.ShadowViewRootImpl
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EmojiStickerTest {
    /**
     * A getter, so each access reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val number = "+15551234567"
    /**
     * Nullable because only tests that call serve start a server; tearDown stops it only then.
     */
    private var server: HttpServer? = null
    /**
     * Read from a path relative to the working directory; every served image gets these same
     * bytes.
     */
    private val png = File("src/main/res/drawable/dailygift_00_md.png").readBytes()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        // The local store outlives each test's app
        DatabaseHelper.getInstance(app).db.delete("message", null, null)
    }

    @After
    fun tearDown() {
        server?.stop(0)
        // Both base URLs are set on the classes rather than on an instance, so they are restored
        // before the next test.
        StickerSet.baseUrl = "https://stickers.example/res/"
        ResourceDownloadService.baseUrl = "https://resources.example/res/"
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: () -> Boolean) {
        // Up to 250 rounds: each round advances the main looper's clock 20 ms, running the tasks
        // that fall due, then sleeps 20 ms for background threads. That is about five seconds in
        // all, and unlike the contacts tests a timeout throws here.
        repeat(250) { if (what()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /** An empty chat, once it has loaded and opened the soft keyboard on the message field. */
    private fun openChat(): ChatActivity {
        val intent = Intent(app, ChatActivity::class.java).setData(Uri.parse("smsto:$number"))
                .putExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", Provider.getThreadId(app, number))
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get().also { chat -> waitFor { chat.panelMode == 1 } }
    }

    /** As on a fresh install: the catalog download that the app's start queued finds no server and imports the bundled zip. */
    private fun installCatalog() {
        // ServerSocket(0) takes a free port and use closes it again, so the URL points at a port
        // with nothing listening and the download fails.
        ResourceDownloadService.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/res/"
        // Pops started services until the ResourceDownloadService one, discarding the others;
        // first throws if none was queued.
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == ResourceDownloadService::class.java.name }
        // Calling onHandleIntent directly runs the download on the test thread, so the import has
        // finished when installCatalog returns.
        Robolectric.buildService(ResourceDownloadService::class.java, start).create().get().onHandleIntent(start)
    }

    /** Stand-in sticker server; the image named by [missing] answers 404. */
    private fun serve(missing: String? = null) {
        // Port 0 lets the system pick a free port; backlog 0 means the default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/res/") { exchange ->
                val found = !exchange.requestURI.path.endsWith("/$missing")
                // Length -1 tells HttpServer there is no body; a found image is sent with its
                // exact byte count.
                exchange.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
                exchange.responseBody.use { if (found) it.write(png) }
            }
            start()
        }
        // Uses the port the server actually bound, read back from its address.
        StickerSet.baseUrl = "http://127.0.0.1:${server!!.address.port}/res/"
    }

    private fun openSet(id: Long): StickerSetActivity {
        val intent = Intent(app, StickerSetActivity::class.java).putExtra("StickerSetActivity.EXTRA_STICKER_SET_ID", id)
        return Robolectric.buildActivity(StickerSetActivity::class.java, intent).setup().get()
    }

    private fun stickerKeyboard(chat: ChatActivity): StickerFragment {
        // Checks that the sticker button is visible before clicking it.
        chat.findViewById<View>(R.id.button_sticker).apply { assertTrue(isShown) }.performClick()
        idle()
        return chat.findFragment(3) as StickerFragment
    }

    @Test
    fun tappingTwoEmojiTypesThemIntoTheChatFieldAndKeepsThemInRecents() {
        val chat = openChat()
        val field = chat.findViewById<EditText>(R.id.editText_message)
        // As on a device: the chat's window has focus, and Activity.getCurrentFocus names the focused field
        Shadow.extract<ShadowViewRootImpl>(chat.window.decorView.viewRootImpl).callWindowFocusChanged(true)
        shadowOf(chat).setCurrentFocus(chat.window.currentFocus)
        chat.findViewById<View>(R.id.button_emoji).performClick()
        idle()
        val keyboard = chat.findFragment(2) as EmojiKeyboardFragment
        // Tab 2 shows the page whose ARG_EMOJI_TYPE is 2, which the grid below is taken from.
        keyboard.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        idle()
        val page = keyboard.childFragmentManager.fragments.single { it.arguments?.getInt("ARG_EMOJI_TYPE") == 2 }
        val grid = page.requireView().findViewById<GridView>(R.id.gridView)
        grid.getChildAt(0).performClick()
        grid.getChildAt(1).performClick()
        idle()
        // The first two smileys are the first two grid cells tapped above.
        val (first, second) = EmojiHelper.smileys
        // The field holds the emoji in tap order, while the recents keep the latest first: second,
        // then first.
        assertEquals(first + second, field.text.toString())
        assertEquals(listOf(second, first), app.prefs.recentlyUsedEmoji)
        keyboard.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        idle()
        // Tab 0 holds the recents page, ARG_EMOJI_TYPE 0, whose adapter must list the same two
        // emoji in the same order.
        val recents = keyboard.childFragmentManager.fragments.single { it.arguments?.getInt("ARG_EMOJI_TYPE") == 0 }
        val recentGrid = recents.requireView().findViewById<GridView>(R.id.gridView)
        assertEquals(listOf(second, first), (0 until recentGrid.adapter.count).map { recentGrid.adapter.getItem(it) })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun choosingAStickerOnTheKeyboardSendsItAsAnMms() {
        addSmsService(mmsEnabled = true)
        // lastStickerIndex is written before the chat opens; the page for set id 0 is then looked
        // up.
        app.stickerManager.prefs.edit().putInt("lastStickerIndex", 0).commit()
        val chat = openChat()
        val keyboard = stickerKeyboard(chat)
        val page = keyboard.childFragmentManager.fragments.single { it.arguments?.getLong("setId") == 0L }
        page.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        // The test passes once the SmsManager shadow has recorded a multimedia message; waitFor
        // throws if that never happens.
        waitFor { shadowOf(SmsManager.getDefault()).lastSentMultimediaMessageParams != null }
    }

    @Test
    fun downloadingASetDeductsItsPriceUnlocksItAndShowsItOnTheStickerKeyboard() {
        serve()
        installCatalog()
        // From 500 coins the download leaves 400, so set 7 costs 100.
        app.prefs.coins = 500
        val activity = openSet(7)
        activity.findViewById<View>(R.id.button_download).performClick()
        // The set's progress entry goes away when its download ends; the refund test waits on the
        // same signal.
        waitFor { !app.stickerManager.stickerProgress.containsKey(7L) }
        assertEquals(400, app.prefs.coins)
        assertTrue(app.stickerManager.isUnlocked(activity.stickerSet))
        assertEquals(listOf(7L), app.stickerManager.stickerSetsOrder)
        // Images are stored under filesDir in stickers/<set id>/; lg_2.png is one image from set
        // 7.
        assertTrue(File(app.filesDir, "stickers/7/lg_2.png").exists())
        activity.findViewById<View>(R.id.button_send).performClick()
        // The send button starts an activity carrying set 7's id as an extra.
        assertEquals(7L, shadowOf(activity).nextStartedActivity.getLongExtra("com.soltetix.messenger.chat.EXTRA_STICKER_SET_ID", 0))

        val keyboard = stickerKeyboard(openChat())
        // The keyboard lists set 0 first, then 7 and 8.
        assertEquals(listOf(0L, 7L, 8L), keyboard.stickerSets.map { it.id })
        keyboard.selectStickerSet(7)
        idle()
        val page = keyboard.childFragmentManager.fragments.single { it.arguments?.getLong("setId") == 7L }
        // Set 7's page shows three stickers.
        assertEquals(3, page.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun aFailedImageRefundsTheCoinsAndTooFewCoinsOpenTheCoinsScreen() {
        // Only lg_1.png answers 404, so the set's download fails on that one image.
        serve(missing = "lg_1.png")
        installCatalog()
        app.prefs.coins = 500
        val activity = openSet(7)
        activity.findViewById<View>(R.id.button_download).performClick()
        waitFor { !app.stickerManager.stickerProgress.containsKey(7L) }
        // The balance is back at 500 and the set stays locked: the 100 taken for the failed
        // download is returned.
        assertEquals(500, app.prefs.coins)
        assertFalse(app.stickerManager.isUnlocked(activity.stickerSet))

        // 99 is less than the 100 the set costs, so the click opens CoinsPurchaseActivity and
        // takes nothing.
        app.prefs.coins = 99
        activity.findViewById<View>(R.id.button_download).performClick()
        assertEquals(CoinsPurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(99, app.prefs.coins)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theStoreReordersByDragAndDeletesASet() {
        // Marks sets 7 and 8 as unlocked and orders them 7 then 8 before the store opens.
        app.stickerManager.prefs.edit().putLong("setUnlocked7", 1).putLong("setUnlocked8", 1).putString("stickerSetsOrder", "7,8").commit()
        installCatalog()
        val store = Robolectric.buildActivity(StickerStoreActivity::class.java).setup().get()
        val fragment = store.supportFragmentManager.fragments.single() as StickerStoreFragment
        fragment.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idle()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val row = list.getChildAt(0)
        val handle = row.findViewById<View>(R.id.imageView_reorder)
        // Touch at the handle's horizontal centre and the first row's vertical centre.
        val x = handle.left + handle.width / 2f
        val y = row.top + row.height / 2f
        // A press, a 10 px move, a move 1.2 row heights down past the second row, then a release;
        // the first row moves below the second, giving the order 8, 7.
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 10f, MotionEvent.ACTION_MOVE to row.height * 1.2f,
                MotionEvent.ACTION_UP to row.height * 1.2f)) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y + dy, 0))
        }
        idle()
        assertEquals(listOf(8L, 7L), app.stickerManager.stickerSetsOrder)

        // After the reorder, position 0 holds set 8, so deleting it removes 8 from the order and
        // its setUnlocked8 key.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageView_delete).performClick()
        idle()
        assertEquals(listOf(7L), app.stickerManager.stickerSetsOrder)
        assertFalse(app.stickerManager.prefs.contains("setUnlocked8"))
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun aBadCatalogStartsTheCatalogDownload() {
        app.stickerManager.prefs.edit().putString("json", "not json").commit()
        // Creating a StickerManager with an unparsable json preference starts the catalog download
        // and stores "[]" in its place.
        StickerManager(app)
        val start = shadowOf(app).nextStartedService
        assertEquals(ResourceDownloadService::class.java.name, start.component!!.className)
        assertEquals("stickersets.{packageName}.zip", start.getStringExtra(ResourceDownloadService.EXTRA_RES))
        assertEquals("[]", app.stickerManager.prefs.getString("json", null))
    }

    @Test
    fun theDailyGiftUnlocksOneStickerADay() {
        app.prefs.prefs.edit().putBoolean("inappSounds", false).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drops whatever the main screen started on launch, so the next entry is the gift dialog.
        shadowOf(main).clearNextStartedActivities()
        main.showDailyGiftDialog(false)
        val first = shadowOf(main).nextStartedActivity
        assertEquals(DailyGiftDialog::class.java.name, first.component!!.className)
        Robolectric.buildActivity(DailyGiftDialog::class.java, first).setup()
        assertEquals(0, app.stickerManager.lastStickerIndex)
        // The first gift of the day sets lastStickerIndex to 0 and clears isNewDay.
        assertFalse(app.stickerManager.isNewDay)

        main.showDailyGiftDialog(false)
        Robolectric.buildActivity(DailyGiftDialog::class.java, shadowOf(main).nextStartedActivity).setup()
        // A second showing on the same day leaves the index at 0.
        assertEquals(0, app.stickerManager.lastStickerIndex)

        // Storing an earlier day in lastStickerShowDay makes the next showing a new day, so the
        // index moves on to 1.
        app.stickerManager.prefs.edit().putString("lastStickerShowDay", "20000101").commit()
        main.showDailyGiftDialog(false)
        Robolectric.buildActivity(DailyGiftDialog::class.java, shadowOf(main).nextStartedActivity).setup()
        assertEquals(1, app.stickerManager.lastStickerIndex)
    }

    @Test
    fun eachSmsOrMmsSentOrReceivedEarnsACoin() {
        // LocalBroadcastManager is one a JVM, bound to the first test's app: receivers here must get this test's app
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        val broadcasts = LocalBroadcastManager.getInstance(app)
        // Sent and received, SMS and MMS: four actions, each with the app's ACTION_ prefix.
        val actions = listOf("SMS_SENT", "SMS_RECEIVED", "MMS_SENT", "MMS_RECEIVED").map { Intent("com.soltetix.messenger.ACTION_$it") }
        // As the app's start makes it, before any catalog: the bundled one is enough
        StickerManager(app)
        actions.forEach { broadcasts.sendBroadcast(it) }
        idle()
        // Each of the four broadcasts adds one coin, giving 4.
        assertEquals(4, app.prefs.coins)
    }
}
