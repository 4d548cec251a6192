/*
 * Robolectric end-to-end checks of achievements, the games list, translation, secret chat and
 * walking mode. They run through real activities backed by the system message store provider.
 * Activities are opened through open, which records each controller so tearDown can destroy it.
 * idle advances the paused main looper so posted work and dialogs actually run. Shared prefs, the
 * gamification counters and LocalBroadcastManager live longer than a single call. For that reason,
 * setUp rewires broadcasts to this test's app, and tearDown closes dialogs before it takes the
 * activities down.
 */
package messenger.messenger.messenger.messenger

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.SmsManager
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.achievement.Achievement.AchievementType
import app.achievement.AchievementReceiver
import com.android.providers.telephony.SystemMessageStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.chat.WalkingModeDialog
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.games.GameActivity
import com.soltetix.messenger.games.Games
import com.soltetix.messenger.games.GamesActivity
import com.soltetix.messenger.main.MainActivity
import com.soltetix.messenger.secretchat.SecretChatDialog
import com.soltetix.messenger.translate.SettingsTranslationActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowTelephony
import settings.translation.TranslationHelper
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AchievementsGamesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, not a stored value, so each use reads the gamification object of the
     * current test's app.
     */
    private val gamification get() = App.getApp(app).gamification
    private val number = "+15557654321"
    /**
     * Set only by the games-server test. tearDown stops it with no grace delay, and it stays null
     * everywhere else.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        // Registers the system message store under the sms, mms and mms-sms authorities. Queries
        // and inserts through the app's Provider then reach a working provider in the same
        // process.
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        // Grants every permission the app lists as required, so no permission request interrupts
        // the activities.
        shadowOf(app).grantPermissions(*App.getApp(app).requiredPermissions.toTypedArray())
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        addSmsService()
        // Every media file reports a 100 ms duration with no preparation delay, so sounds the app
        // plays can complete.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // AsyncTasks run synchronously on the calling thread, so their results are already in
        // place when the next line runs.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Without this, broadcasts would still go through a previous test's context and its
        // receivers as well as this one's.
        localBroadcastsToThisApp()
    }

    /**
     * LocalBroadcastManager is one a process and outlives the Application Robolectric makes for each test: it is handed
     * this test's app, and the AchievementReceivers that earlier tests' apps registered are dropped (this app's is the last).
     */
    @Suppress("UNCHECKED_CAST")
    private fun localBroadcastsToThisApp() {
        // getDeclaredField looks only at the object's exact class, not its superclasses. The field
        // names must therefore be declared on LocalBroadcastManager and its record class
        // themselves.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }
        val broadcasts = LocalBroadcastManager.getInstance(app)
        broadcasts.field("mAppContext").set(broadcasts, app)
        // getValue throws if nothing is registered for the sent-SMS action, so setUp fails at once
        // in that case.
        val records = (broadcasts.field("mActions").get(broadcasts) as Map<String, List<Any>>).getValue("com.soltetix.messenger.ACTION_SMS_SENT")
        // Records are kept in registration order, so dropLast(1) keeps the newest
        // AchievementReceiver. For example, three receivers from three test apps leave only the
        // third registered.
        records.map { it.field("receiver").get(it) }.filterIsInstance<AchievementReceiver>().dropLast(1).forEach { broadcasts.unregisterReceiver(it) }
    }

    @After
    fun tearDown() {
        // The ?. call skips this in every test except the games test.
        server?.stop(0)
        // a claim sheet left open keeps the one-a-process guard of AchievementReceiver set: close it as a user would
        ShadowDialog.getShownDialogs().toList().forEach { it.dismiss() }
        // Lets the callbacks that the dismissals posted run while the activities still exist.
        idle()
        // AppCompat keeps every live activity (a night-mode change recreates them all): none outlives its test
        opened.forEach { it.pause().stop().destroy() }
    }

    /**
     * Holds every controller built by open, in build order. tearDown walks it to pause, stop and
     * destroy each one.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned activity is
     * already resumed and shown.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): ActivityController<T> =
            Robolectric.buildActivity(type, intent).setup().also { opened += it }

    /**
     * Runs the main looper's due tasks while advancing its clock by the given seconds. With 0 it
     * only drains what is due now.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The default thread id comes from Provider for the test number. The chat then opens on the
     * same thread that bodies reads and that inserted rows go to.
     */
    private fun openChat(threadId: Long = Provider.getThreadId(app, number)): ChatActivity {
        // The smsto URI carries the recipient, and the extra names the thread to show.
        val intent = Intent(app, ChatActivity::class.java).setData(Uri.parse("smsto:$number"))
                .putExtra("com.soltetix.messenger.chat.EXTRA_THREAD_ID", threadId)
        // Idles once after opening, so work the chat posts during start-up has run before the test
        // touches its views.
        return open(ChatActivity::class.java, intent).get().also { idle() }
    }

    private fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.editText_message).setText(text)
        chat.findViewById<View>(R.id.button_send).performClick()
        idle()
        // The sent parts are joined before comparing, so a text that SmsManager split into several
        // parts still equals the typed text.
        assertEquals(text, shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams.parts.joinToString(""))
    }

    /**
     * Reads the body column of every row in the thread, in the provider's order. The !! fails the
     * test if no cursor comes back, and use closes the cursor.
     */
    private fun bodies(threadId: Long) = app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, threadId), null, null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndex("body")) else null }.toList() }

    /**
     * Depth-first, with children in index order. Buttons and EditTexts are TextView subclasses and
     * are included. Any other leaf view adds nothing.
     */
    private fun View.allTextViews(): List<TextView> = when (this) {
        is TextView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTextViews() }
        else -> emptyList()
    }

    /**
     * RecyclerView creates its row views only during layout. Measuring and laying it out at a
     * fixed 1080 by 1920 makes the rows exist for allTextViews to read.
     */
    private fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Returns the text of every TextView in the activity's recyclerView after a forced layout, in
     * view-tree order.
     */
    private fun texts(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView).laidOut().allTextViews().map { it.text.toString() }

    /**
     * Returns null until some dialog has been shown in the current test, as the background-win
     * test relies on.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog()

    /** Picks a language in the picker dialog on screen. */
    private fun pick(tag: String) {
        (latestDialog() as AlertDialog).listView.performItemClick(null, TranslationHelper.LANGUAGES.indexOfFirst { it.first == tag }, 0)
        // Lets the pick's effect, often the next dialog, appear before the caller reads
        // latestDialog again.
        idle()
    }

    @Test
    fun sendingThreeTextsMovesTheSentCounter() {
        // no send sound: a second sound reopens the raw file, which this JVM won't let Robolectric close (java.io not opened)
        App.getApp(app).prefs.prefs.edit().putBoolean("inappSounds", false).apply()
        val chat = openChat()
        // Each send asserts that its own text reached SmsManager, so a failure points at the
        // message that did not go out.
        for (text in listOf("one", "two", "three")) send(chat, text)
        // Three sends give 3 on both OVERALL and COWBOY, and total reads 3 as well.
        assertEquals(3, gamification.countFor(AchievementType.OVERALL))
        assertEquals(3, gamification.countFor(AchievementType.COWBOY))
        assertEquals(3, gamification.total())
    }

    @Test
    fun theInvitationTextWinsAnAchievementWhoseClaimSharesTheWin() {
        val chat = openChat()
        // Sending exactly the formatted invitation string, built from the app URL, is what moves
        // FIRST_FRIEND to 1.
        send(chat, app.getString(R.string.chat_invitation_message, app.getString(R.string.app_url)))
        assertEquals(1, gamification.countFor(AchievementType.FIRST_FRIEND))
        // The claim sheet is the latest dialog, and its name field must show the FIRST_FRIEND
        // achievement's name.
        val sheet = latestDialog()
        assertEquals(gamification.achievements[AchievementType.FIRST_FRIEND]!!.name, sheet.findViewById<TextView>(R.id.textView_name).text.toString())
        sheet.findViewById<View>(R.id.button_claim).performClick()
        idle()
        // Claiming replaces the sheet with the congratulation dialog. Its description is two
        // strings joined by a newline.
        val win = latestDialog()
        assertEquals(app.getString(R.string.g10n_achievementUnlocked_congratulations) + "\n" + app.getString(R.string.g10n_achievementUnlocked_achieved),
                win.findViewById<TextView>(R.id.textView_desc).text.toString())
        win.findViewById<View>(R.id.button_ok).performClick()
        // OK starts an activity whose intent carries the share intent in EXTRA_INTENT. Both !!
        // fail the test if either part is missing.
        val share = shadowOf(chat).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text ends with the achievements path, the type in lower case and the title
        // encoded with URLEncoder in UTF-8. For example, a space in the name becomes a plus sign.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/achievements/?type=first_friend&title=" + java.net.URLEncoder.encode(gamification.achievements[AchievementType.FIRST_FRIEND]!!.name, "utf-8")))
        // After the claim, the stored pending list is empty.
        assertTrue(gamification.achievementPrefs.pendingAchievements.isEmpty())
    }

    @Test
    fun twoWinsAtOnceShowOneClaimSheetAfterTheOther() {
        // With 99 texts already counted, this send makes 100. That reaches the first level in the
        // same send that wins FIRST_FRIEND.
        gamification.achievementPrefs.setCountForType(AchievementType.OVERALL, 99)
        val chat = openChat()
        // the hundredth text reaches a level and is the invitation
        send(chat, app.getString(R.string.chat_invitation_message, app.getString(R.string.app_url)))
        // single fails unless exactly one shown dialog is still showing, so the two sheets never
        // stack on screen.
        val sheet = ShadowDialog.getShownDialogs().single { it.isShowing }
        assertEquals(app.getString(R.string.g10n_level1), sheet.findViewById<TextView>(R.id.textView_name).text.toString())
        // Cancel, not claim, still lets the next sheet in the queue appear.
        sheet.findViewById<View>(R.id.button_cancel).performClick()
        idle()
        val next = ShadowDialog.getShownDialogs().single { it.isShowing }
        // The level sheet comes first and the FIRST_FRIEND sheet second.
        assertEquals(gamification.achievements[AchievementType.FIRST_FRIEND]!!.name, next.findViewById<TextView>(R.id.textView_name).text.toString())
    }

    @Test
    fun anAchievementWonInTheBackgroundShowsWhenTheMainScreenStartsAndOpeningCountsOnceADay() {
        // The invitation broadcast arrives with no activity open. The receiver stores the type as
        // pending and shows no dialog, as the next asserts check.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.soltetix.messenger.ACTION_INVITATION_SENT"))
        idle()
        assertEquals(listOf("FIRST_FRIEND"), gamification.achievementPrefs.pendingAchievements)
        assertNull(latestDialog())

        // Starting the main screen shows the pending sheet, empties the pending list and counts
        // one BRONZE_MEDAL.
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        idle()
        assertEquals(gamification.achievements[AchievementType.FIRST_FRIEND]!!.name, latestDialog().findViewById<TextView>(R.id.textView_name).text.toString())
        assertTrue(gamification.achievementPrefs.pendingAchievements.isEmpty())
        assertEquals(1, gamification.countFor(AchievementType.BRONZE_MEDAL))
        // back from the background the same day: not counted again
        main.pause().stop()
        // Two seconds in the background, still on the same day.
        idle(2)
        // Going through start and resume again leaves BRONZE_MEDAL at 1, so opening is counted
        // once a day, not once per start.
        main.start().resume()
        idle()
        assertEquals(1, gamification.countFor(AchievementType.BRONZE_MEDAL))
    }

    @Test
    fun theGamesListOpensAGamePageFromTheGamesServer() {
        // Port 0 lets the system pick a free port. The server is also kept in the field so
        // tearDown stops it even when an assertion fails.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { server = it }
        val base = "http://127.0.0.1:${server.address.port}"
        // Serves a list of two games, one in each category. Both play URLs point back at this
        // server.
        server.createContext("/v3/games") { exchange ->
            val body = """{"games":[{"code":"t1","name":{"en":"Tower"},"url":"$base/play?g=t1","categories":{"en":["Action"]}},
                {"code":"r1","name":{"en":"Rally"},"url":"$base/play?g=r1","categories":{"en":["Sports & Racing"]}}]}""".toByteArray()
            // The length is the byte count of the UTF-8 body, which gives the response a fixed
            // length.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Points the games list at this server. The value is set on Games itself, before the main
        // screen is opened.
        Games.url = "$base/v3/games"

        // the games tab lists each category; its button opens the category (SelectionClickListener)
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java)).get()
        // Selects the games tab through the bottom navigation, just as a tap would.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = 3
        idle()
        // The search starts from R.id.fragment, so it reads the list inside the shown tab.
        val tab = main.findViewById<View>(R.id.fragment).findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        assertTrue("Tower" in tab.allTextViews().map { it.text.toString() })
        // The category's button is found through the title's parent, as a sibling of the Action
        // title.
        tab.allTextViews().first { it.text.toString() == "Action" }.let { (it.parent as View).findViewById<View>(R.id.button) }.performClick()
        val category = shadowOf(main).nextStartedActivity
        assertEquals("Action", category.getStringExtra(GamesActivity.EXTRA_CATEGORY))
        // Only Tower is listed, because Rally belongs to a different category.
        val games = open(GamesActivity::class.java, category).get().also { idle() }
        assertEquals(listOf("Tower"), texts(games))
        // Tapping the first row starts the game. The started intent is checked and then used to
        // open GameActivity itself.
        games.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        idle()
        val start = shadowOf(games).nextStartedActivity
        assertEquals(GameActivity::class.java.name, start.component!!.className)
        // The play URL keeps its own query, and sub is appended with an ampersand rather than a
        // second question mark.
        assertTrue(start.dataString!!.startsWith("$base/play?g=t1&sub="))

        val game = open(GameActivity::class.java, start).get()
        // GameActivity loads the intent's data URL into its WebView unchanged.
        assertEquals(start.dataString, shadowOf(game.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aMessageIsTranslatedThroughTheLanguagePickersAndTheModelDownload() {
        // Deleting the German model first makes sure the download prompt appears, whatever an
        // earlier test left downloaded.
        RemoteModelManager.getInstance().deleteDownloadedModel(TranslateRemoteModel.Builder("de").build())
        val threadId = Provider.getThreadId(app, number)
        // Inserts one read text with type 1, the inbox type in the telephony provider's
        // convention, addressed from the test number.
        app.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, threadId), ContentValues().apply {
            put("transport_type", 0); put("type", 1); put("address", number); put("body", "Good morning"); put("read", 1)
        })
        val chat = openChat(threadId)
        // A tap on the message opens its options dialog. The translate entry there is chosen by
        // its visible label.
        chat.findViewById<RecyclerView>(R.id.recyclerView).laidOut().allTextViews().first { it.text.toString() == "Good morning" }.performClick()
        latestDialog().findViewById<View>(android.R.id.content).allTextViews().first { it.text.toString() == app.getString(R.string.settings_translate) }.performClick()
        idle()
        pick("en") // the stand-in can't tell the language ("und"): the user picks it
        // The second pick is the target language. German is not downloaded yet, so a download
        // prompt follows.
        pick("de")
        latestDialog().findViewById<View>(R.id.button_positive).performClick() // download the German model
        idle()
        // The translation is shown with its target code as a prefix, and it replaces the original
        // text in the list.
        assertTrue("[de] Good morning" in texts(chat))
        assertTrue("Good morning" !in texts(chat))
    }

    @Test
    fun theTranslationSettingsDownloadAndDeleteALanguageModel() {
        // French starts out not downloaded. The first tap on the row's icon downloads it, and the
        // second tap deletes it.
        RemoteModelManager.getInstance().deleteDownloadedModel(TranslateRemoteModel.Builder("fr").build())
        val settings = open(SettingsTranslationActivity::class.java, Intent(app, SettingsTranslationActivity::class.java)).get().also { idle() }
        // This is a local function, so each call lays the list out again and reads the row as it
        // is now.
        fun frenchRow() = settings.findViewById<RecyclerView>(R.id.recyclerView).laidOut().allTextViews().first { it.text.toString() == "Français" }.parent as View
        frenchRow().findViewById<View>(R.id.imageView_delete).performClick()
        idle()
        // After the first tap, only French is listed as downloaded.
        assertEquals(listOf("fr"), settings.downloadedCodes)
        frenchRow().findViewById<View>(R.id.imageView_delete).performClick()
        idle()
        assertEquals(emptyList<String>(), settings.downloadedCodes)
    }

    @Test
    fun withNoTargetLanguageChosenTheInputStaysAsItIs() {
        val chat = openChat()
        val input = chat.findViewById<EditText>(R.id.editText_message)
        input.setText("See you")
        chat.findViewById<View>(R.id.button_translate).performClick()
        idle()
        // After the source pick, the target picker is dismissed with its negative button, so no
        // target language is set.
        pick("en")
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Both the input text and the draft's translated text stay unchanged.
        assertEquals("See you", input.text.toString())
        assertNull(chat.inputFragment!!.draft!!.translatedText)
    }

    @Test
    fun aSecretChatDeletesASentMessageAfterTheChosenTimeout() {
        val threadId = Provider.getThreadId(app, number)
        val chat = openChat(threadId)
        // The button asks for the intro dialog for a result. The test opens that dialog itself and
        // hands its result back through receiveResult.
        chat.secretChatButton!!.performClick()
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(SecretChatDialog::class.java.name, request.intent.component!!.className)
        val intro = open(SecretChatDialog::class.java, request.intent).get()
        intro.findViewById<View>(R.id.button_toggle).performClick()
        // The result code is whatever the toggle set on the dialog, and no data intent is passed
        // back.
        shadowOf(chat).receiveResult(request.intent, shadowOf(intro).resultCode, null)
        assertTrue(App.getApp(app).secretChat.isSecretThread(threadId))
        // A secret thread sets FLAG_SECURE on the chat window, which keeps its content out of
        // screenshots.
        assertTrue(chat.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        shadowOf(chat).clickMenuItem(R.id.action_secretchat_timeout)
        (latestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // 10 seconds
        send(chat, "gone soon")
        // Nine seconds after sending, the message is still stored; one second later it is gone.
        // Deletion therefore happens at the ten-second mark and not before.
        idle(9)
        assertEquals(listOf("gone soon"), bodies(threadId))
        idle(1)
        assertEquals(emptyList<String>(), bodies(threadId))
    }

    @Test
    fun walkingModeShowsTheCameraPreviewBehindTheChat() {
        // The camera permission is granted on top of the required ones so the preview can open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val chat = openChat()
        chat.walkingModeButton!!.performClick()
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(WalkingModeDialog::class.java.name, request.intent.component!!.className)
        val intro = open(WalkingModeDialog::class.java, request.intent).get()
        intro.findViewById<View>(R.id.button_toggle).performClick()
        shadowOf(chat).receiveResult(request.intent, shadowOf(intro).resultCode, null)
        // Toggling in the intro dialog stores walking mode in prefs.
        assertTrue(App.getApp(app).prefs.isWalkingMode)

        val surface = chat.findViewById<SurfaceView>(R.id.surfaceView)
        assertEquals(View.VISIBLE, surface.visibility)
        // Robolectric's fake holder never creates a surface by itself. The test therefore calls
        // surfaceCreated on each registered callback to start the preview.
        val holder = shadowOf(surface).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // Once the surface exists, the chat's camera is previewing.
        assertTrue(shadowOf(chat.camera).isPreviewing)
    }
}
