/*
 * Robolectric tests of the screens reached from the main screen's avatar and settings: the
 * profile, the store update banner driven by a FakeAppUpdateManager, the delivery report and night
 * mode rows, the SIM chooser, and the ringtone pack that ResourceDownloadService fetches from a
 * local HttpServer. openProfile, serve and downloadOnCustomTab are shared steps: serve has to run
 * before downloadOnCustomTab, because the download only reaches the local server once baseUrl
 * points at its port. Night mode and baseUrl are static, so tearDown puts both back and stops the
 * server, which keeps later tests from inheriting them.
 */
package messenger.messenger.messenger.messenger

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.providers.telephony.SystemMessageStore
import com.soltetix.messenger.App
import com.soltetix.messenger.ResourceDownloadService
import com.soltetix.messenger.main.MainActivity
import com.soltetix.messenger.main.ProfileActivity
import com.soltetix.messenger.main.SettingsRingtoneActivity
import com.soltetix.messenger.main.SettingsSimActivity
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {
    /**
     * A getter, so the application is looked up and cast to App on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Null unless serve ran in this test; tearDown stops whatever is held here.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        // Registers the system message store under the sms, mms and mms-sms authorities, which the
        // screens and the download path query.
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        // Activities left by earlier test classes would be recreated by a night mode change
        AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
                .let { (it.get(null) as MutableCollection<*>).clear() }
        // Clearing the queue matters for downloadOnCustomTab, which takes nextStartedService as
        // the download its tap started; a leftover start would be taken instead.
        shadowOf(app).clearStartedServices() // the app's start queued the sticker catalog's download
    }

    @After
    fun tearDown() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server?.stop(0)
        // Restores the base URL so later tests don't aim at a stopped local port.
        ResourceDownloadService.baseUrl = "https://resources.example/res/"
        // The default night mode is process-wide, so a choice made in one test would otherwise
        // carry into later ones.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Runs every task queued on the main looper, so posted UI updates and callbacks land before
     * the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openProfile(): ProfileActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drops activities that MainActivity started during setup, so nextStartedActivity after
        // the avatar click is the profile's intent.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.imageView_avatar).performClick()
        // The profile is built from the intent the click produced, so any extras it carries reach
        // the activity.
        return Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun profileOpensFromTheMainScreen() {
        val profile = openProfile()
        // A fresh profile has no name and shows the add-name prompt; opening it also records
        // profileShown.
        assertEquals(profile.getString(R.string.settings_addName), profile.findViewById<TextView>(R.id.textView_name).text.toString())
        assertTrue(app.prefs.prefs.getBoolean("profileShown", false))
    }

    @Test
    fun anUpdateOfferedByTheStoreIsInstalledFromTheBanner() {
        // Only create and start run here, so the fake store can be injected before resume triggers
        // the update check.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        val main = controller.get()
        val store = FakeAppUpdateManager(main)
        // The fake store offers an update with available version code 2.
        store.setUpdateAvailable(2)
        main.appUpdateManager = store
        controller.resume()
        idle()
        val banner = main.findViewById<View>(R.id.layout_banner)
        assertEquals(View.VISIBLE, banner.visibility)
        banner.performClick()
        // The banner hides as soon as it is tapped, before the user confirms in the store's
        // dialog.
        assertEquals(View.GONE, banner.visibility)
        assertTrue(store.isConfirmationDialogVisible)
        // The next three calls step the fake store through acceptance, download and completion;
        // idle then delivers the completion so the install screen is shown.
        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        idle()
        assertTrue(store.isInstallSplashScreenVisible)
    }

    @Test
    fun deliveryReportAndNightModeChangeThePreferencesAndTheScreens() {
        val profile = openProfile()
        // Delivery reports start enabled; one tap on the row turns both the preference and the
        // switch off.
        assertTrue(profile.findViewById<Switch>(R.id.switch_deliveryReport).isChecked)
        profile.findViewById<View>(R.id.layout_deliveryReport).performClick()
        assertFalse(app.prefs.isDeliveryReport)
        assertFalse(profile.findViewById<Switch>(R.id.switch_deliveryReport).isChecked)

        profile.findViewById<View>(R.id.layout_nightMode).performClick()
        // The "new" marker on the night mode row disappears once the row has been opened.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.textView_nightMode_new).visibility)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the first entry of the dialog's list, which the next assertions show is stored as
        // nightMode 0 and applied as night.
        dialog.listView.performItemClick(null, 0, 0)
        idle()
        assertEquals(0, app.prefs.nightMode)
        assertFalse(dialog.isShowing)
        // A newly built activity picks up the default night mode the choice applied, so its
        // configuration reports night.
        val next = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        assertEquals(Configuration.UI_MODE_NIGHT_YES, next.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun choosingASimStoresIt() {
        // The SIM list is only readable with READ_PHONE_STATE granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Two active subscriptions, with ids 1 and 2 and display names "SIM 1" and "SIM 2".
        val sims = listOf(1, 2).map { SubscriptionInfoBuilder.newBuilder().setId(it).setDisplayName("SIM $it").buildSubscriptionInfo() }
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(sims)
        val profile = openProfile()
        profile.findViewById<View>(R.id.layout_sim).performClick()
        val sim = Robolectric.buildActivity(SettingsSimActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val list = sim.findViewById<RecyclerView>(R.id.recyclerView)
        // Before any choice, the row at child index 2 is the one switched on.
        assertTrue(list.getChildAt(2).findViewById<SwitchCompat>(R.id.switch_).isChecked)

        // Tapping row 1 stores subscription 2 and moves the check from row 2 to row 1.
        list.getChildAt(1).findViewById<SwitchCompat>(R.id.switch_).performClick()
        idle()
        assertEquals(2, app.prefs.subscriptionId)
        assertTrue(list.getChildAt(1).findViewById<SwitchCompat>(R.id.switch_).isChecked)
        assertFalse(list.getChildAt(2).findViewById<SwitchCompat>(R.id.switch_).isChecked)
    }

    /** Serves the zips under /res/; any other path (or a null zip) answers 404. */
    private fun serve(name: String, zip: ByteArray?) {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            if (zip != null) createContext("/res/$name") { exchange ->
                exchange.responseHeaders.add("ETag", "\"1\"")
                // The declared length equals the zip's size, so the body is sent with a fixed
                // length.
                exchange.sendResponseHeaders(200, zip.size.toLong())
                exchange.responseBody.use { it.write(zip) }
            }
            start()
        }
        // The port is known only once the server is bound, so the base URL is built from its
        // actual address.
        ResourceDownloadService.baseUrl = "http://127.0.0.1:${server!!.address.port}/res/"
    }

    /** Opens the custom ringtone tab, taps its download button and runs the download the tap starts. */
    private fun downloadOnCustomTab(): View {
        // Tab 1 is the custom ringtone tab, the one whose fragment has type 1 below.
        val intent = Intent(app, SettingsRingtoneActivity::class.java).putExtra(SettingsRingtoneActivity.EXTRA_TAB, 1)
        val activity = Robolectric.buildActivity(SettingsRingtoneActivity::class.java, intent).setup().get()
        idle()
        // single throws unless exactly one fragment has type 1, so a missing or duplicated tab
        // fails here.
        val page = activity.supportFragmentManager.fragments.single { it.arguments?.getInt("type") == 1 }.requireView()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.layout_download).visibility)
        page.findViewById<View>(R.id.button_download).performClick()
        // The service start queued by the download button's tap.
        val start = shadowOf(app).nextStartedService
        // Running onHandleIntent directly does the download synchronously on the test thread, so
        // the file, the preference and the posted UI updates exist once it returns.
        Robolectric.buildService(ResourceDownloadService::class.java, start).create().get().onHandleIntent(start)
        // Lets the page apply the updates the finished download posted.
        idle()
        return page
    }

    @Test
    fun ringtonePackIsDownloadedUnzippedAndListed() {
        val zip = ByteArrayOutputStream()
        // A zip holding a one-entry ringtones/ringtones.json manifest and a 64-byte bell.mp3 in
        // the same folder.
        ZipOutputStream(zip).use {
            it.putNextEntry(ZipEntry("ringtones/ringtones.json"))
            it.write("""[{"filename":"bell","names":{"en":"Bell"}}]""".toByteArray())
            it.putNextEntry(ZipEntry("ringtones/bell.mp3"))
            it.write(ByteArray(64))
        }
        serve("ringtones.zip", zip.toByteArray())
        val page = downloadOnCustomTab()
        // The ETag is stored under resourceEtag_ plus the zip's name.
        assertEquals("\"1\"", app.prefs.prefs.getString("resourceEtag_ringtones.zip", null))
        assertTrue(File(app.filesDir, "ringtones/bell.mp3").exists())
        // The pack is unpacked under filesDir and the zip itself is not left there.
        assertFalse(File(app.filesDir, "ringtones.zip").exists())
        assertEquals(View.GONE, page.findViewById<View>(R.id.layout_download).visibility)
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        // The list has never been laid out in the test, so measure and layout create its child
        // views; without them getChildAt(0) would be null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals("Bell", list.getChildAt(0).findViewById<RadioButton>(R.id.button_radio).text.toString())
    }

    @Test
    fun aDownloadAnswered404LeavesTheDownloadOffered() {
        // No context is registered, so the server answers ringtones.zip with 404.
        serve("ringtones.zip", null)
        val page = downloadOnCustomTab()
        assertNull(app.prefs.prefs.getString("resourceEtag_ringtones.zip", null))
        assertFalse(File(app.filesDir, "ringtones/ringtones.json").exists())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.layout_download).visibility)
        // After the failure the progress bar is not left spinning indefinitely, and no ETag, file
        // or list item appears.
        assertFalse(page.findViewById<ProgressBar>(R.id.progressBar_download).isIndeterminate)
        assertEquals(0, page.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
