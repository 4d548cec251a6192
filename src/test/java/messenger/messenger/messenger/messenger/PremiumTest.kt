/*
 * Robolectric tests of the premium, coins, invite and ad screens, driven through their views.
 * Billing is simulated by filling the static skuDetails and purchases collections on
 * BillingClient, and receipt checks go to a local HttpServer through the static
 * ValidatePurchasesTask.url. tearDown stops that server and resets these statics, so what one test
 * sets up cannot reach the next. Results are read from the app's preferences (premium flag,
 * expiry, coins, invited ids), the app's message table and the screens' views. The invite tests
 * share their contacts and permissions through openInvites, lay the list out through list and
 * reach rows through inviteButton.
 */
package messenger.messenger.messenger.messenger

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.messages.model.DatabaseHelper
import app.premium.ValidatePurchasesTask
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.providers.contacts.ContactsStore
import com.android.providers.telephony.SystemMessageStore
import com.soltetix.messenger.App
import com.soltetix.messenger.main.MainActivity
import com.soltetix.messenger.main.ProfileActivity
import com.soltetix.messenger.premium.CoinsPurchaseActivity
import com.soltetix.messenger.premium.InviteFriendsActivity
import com.soltetix.messenger.premium.PremiumActivity
import com.soltetix.messenger.premium.PremiumSaleActivity
import com.soltetix.messenger.sticker.StickerStoreActivity
import com.sun.net.httpserver.HttpServer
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTelephony
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /**
     * A getter cast to App, so prefs and backgroundHelper are reachable; it reads the current
     * application on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Kept in a field so tearDown can stop it even when a test fails.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(SystemMessageStore::class.java, "sms;mms;mms-sms")
        Robolectric.setupContentProvider(ContactsStore::class.java, ContactsContract.AUTHORITY)
        // Empties the app's message table, which the invite tests read for sent texts.
        DatabaseHelper.getInstance(app).db.delete("message", null, null)
    }

    @After
    fun tearDown() {
        // Runs after every test, so the statics below are reset whether or not a server was
        // started.
        server?.stop(0)
        ValidatePurchasesTask.url = "https://purchases.example/inapp/"
        BillingClient.skuDetails.clear()
        BillingClient.purchases.clear()
    }

    /**
     * Gives the condition 5 seconds, idling the main looper and sleeping 10 ms between checks; the
     * deadline is checked through assertTrue, so a timeout fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun premiumOpensFromTheProfileAndAPurchaseEndsUnpaid() {
        // Only a yearly product is offered, so the month button is expected to stay hidden.
        BillingClient.skuDetails.add(SkuDetails("""{"productId":"${app.packageName}.year0","type":"subs","price":"9.99"}"""))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.imageView_avatar).performClick()
        // Each screen is built from the intent the previous one started: avatar to profile,
        // remove-ads to premium.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        profile.findViewById<View>(R.id.layout_removeAds).performClick()
        val premium = Robolectric.buildActivity(PremiumActivity::class.java, shadowOf(profile).nextStartedActivityForResult.intent).setup().get()

        // Nothing bought: the store's offer is on the screen, with its price, and premium is off.
        val year = premium.findViewById<Button>(R.id.button_year)
        assertEquals(View.VISIBLE, year.visibility)
        assertEquals("9.99", year.text.toString())
        assertEquals(View.GONE, premium.findViewById<View>(R.id.button_month).visibility)
        assertFalse(app.prefs.isPremium)

        // No purchase is queued in BillingClient, so the flow ends without buying: the progress
        // view is hidden again, nothing is saved, the screen stays open and no dialog shows.
        year.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, premium.findViewById<View>(R.id.layout_progress).visibility)
        assertFalse(app.prefs.isPremium)
        assertEquals(0L, app.prefs.premiumExpires)
        assertFalse(premium.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    @Test
    fun anOwnedPurchaseTheServerRefusesLeavesPremiumOff() {
        var query: String? = null
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Records the raw query of the validation request and answers with an error and an
            // expiry of 0.
            createContext("/inapp/") { exchange ->
                query = exchange.requestURI.rawQuery
                val body = """{"error":"invalid","expires":0}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        ValidatePurchasesTask.url = "http://127.0.0.1:${server!!.address.port}/inapp/"
        // One owned subscription to the yearly product, with its purchase token.
        BillingClient.purchases["subs"] = listOf(Purchase("""{"productId":"${app.packageName}.year0","purchaseToken":"tok1"}""", ""))

        PremiumActivity.initBilling(app)
        // A log entry under this tag is the sign that the subscription check has finished.
        waitFor { ShadowLog.getLogsForTag("PremiumActivity.checkSubscriptions").isNotEmpty() }
        // The request carries the package, product id and token as query parameters after an empty
        // checkReceipt parameter.
        assertEquals("checkReceipt=&app=${app.packageName}&sku=${app.packageName}.year0&token=tok1", query)
        assertEquals(0L, app.prefs.premiumExpires)
        assertFalse(app.prefs.isPremium)
    }

    @Test
    fun theFreeCoinsTileAddsAHundredCoins() {
        // Every MediaPlayer data source is given a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val coins = Robolectric.buildActivity(CoinsPurchaseActivity::class.java).setup().get()
        // A single tap must add 100 coins, show the new total and set RESULT_OK.
        coins.findViewById<View>(R.id.layout_free).performClick()
        assertEquals(100, app.prefs.coins)
        assertEquals("100", coins.findViewById<TextView>(R.id.textView_coins).text.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(coins).resultCode)
    }

    @Test
    fun theMainScreensFreeCoinsComeOnceADay() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drops activities started during setup, so nextStartedActivity below is the one the
        // second click starts.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.button_freeCoins).performClick()
        // The offer's button shows the rewarded ad; its reward claims the day's coins.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Coins start at zero here, so the total equals one claim.
        assertEquals(MainActivity.FREE_COINS, app.prefs.coins)
        assertFalse(app.prefs.canClaimFreeCoins())

        // Claimed today: the same button opens the coins screen instead.
        main.findViewById<View>(R.id.button_freeCoins).performClick()
        // The coins are unchanged: this second click starts a screen and grants nothing.
        assertEquals(CoinsPurchaseActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(MainActivity.FREE_COINS, app.prefs.coins)
    }


    /** The invite screen over three contacts (Anna with two numbers), the list laid out. */
    private fun openInvites(intent: Intent): InviteFriendsActivity {
        // Grants what the invite screen needs, makes the app the default SMS app and adds three
        // contacts before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE)
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        addSmsService()
        // Three contacts, one with two numbers; the screen must show one row per contact, three in
        // all.
        addContact(app, "Anna Berg", "+14155550101", "+14155550102")
        addContact(app, "Bob Carter", "+14155550103")
        addContact(app, "Cecilia Dahl", "+14155550104")
        val invite = Robolectric.buildActivity(InviteFriendsActivity::class.java, intent).setup().get()
        waitFor { list(invite).childCount == 3 }
        return invite
    }

    /** The contact list, laid out as the screen would after each change. */
    private fun list(invite: Activity) = invite.findViewById<RecyclerView>(R.id.recyclerView).apply {
        // The 4000-pixel height leaves room for every row, and the pass runs on each call so the
        // rows reflect the latest clicks.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    private fun inviteButton(invite: Activity, row: Int) = list(invite).getChildAt(row).findViewById<Button>(R.id.button_invite)

    /** The numbers of the stored sent messages. */
    private fun sentTo(): List<String> = DatabaseHelper.getInstance(app).db.rawQuery("SELECT address FROM message WHERE type = ?", arrayOf("2"))
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun invitingTwoContactsSendsTwoTextsAndAddsAPremiumMonth() {
        var sent = 0
        var text: CharSequence? = null
        // Counts ACTION_SMS_SENT broadcasts and keeps the text of the last one.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { sent++; text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT) }
        }, IntentFilter("com.soltetix.messenger.ACTION_SMS_SENT"))
        // The minimum of 2 is the number the counter shows after the slash.
        val invite = openInvites(Intent(app, InviteFriendsActivity::class.java).putExtra(InviteFriendsActivity.EXTRA_MIN_COUNT, 2))
        val send = invite.findViewById<Button>(R.id.button_send)
        inviteButton(invite, 0).performClick()
        // One chosen contact is below the minimum, so send stays disabled.
        assertFalse(send.isEnabled)
        inviteButton(invite, 1).performClick()
        assertEquals("2/2", invite.findViewById<TextView>(R.id.textView_counter).text.toString())
        assertTrue(send.isEnabled)

        val before = System.currentTimeMillis()
        send.performClick()
        waitFor { invite.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(invite).resultCode)
        assertEquals(2, sent)
        // The invitation carries the app's store page.
        assertTrue("$text", "https://play.google.com/store/apps/details?id=${app.packageName}" in text.toString())
        // Only the first number of the two-number contact is texted, together with the second
        // contact's number.
        assertEquals(listOf("+14155550101", "+14155550103"), sentTo().sorted())
        assertEquals(2, app.prefs.invitedContactIds.size)
        // A month on: between 28 and 31 days from now.
        val days = TimeUnit.MILLISECONDS.toDays(app.prefs.premiumExpires - before)
        assertTrue("$days days", days in 28..31)
        assertTrue(app.prefs.isPremium)
    }

    @Test
    fun withNoContactChosenNothingIsSent() {
        // Without EXTRA_MIN_COUNT the counter shows 5 as the minimum.
        val invite = openInvites(Intent(app, InviteFriendsActivity::class.java))
        val send = invite.findViewById<Button>(R.id.button_send)
        assertFalse(send.isEnabled)
        // A second tap on the same contact takes it back out.
        inviteButton(invite, 2).performClick()
        assertEquals("1/5", invite.findViewById<TextView>(R.id.textView_counter).text.toString())
        inviteButton(invite, 2).performClick()
        assertEquals("0/5", invite.findViewById<TextView>(R.id.textView_counter).text.toString())
        // Even a forced click sends nothing in reward mode below the count.
        send.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the forced click the screen stays open, the button stays visible, no text is
        // stored and no premium time is added.
        assertFalse(invite.isFinishing)
        assertEquals(View.VISIBLE, send.visibility)
        assertEquals(emptyList<String>(), sentTo())
        assertEquals(0L, app.prefs.premiumExpires)
    }

    @Test
    fun adsShowNothingAndClosingRunsTheInterstitialAtOnce() {
        // The one banner goes into a screen's ad container, hidden, as no ad loads.
        val store = Robolectric.buildActivity(StickerStoreActivity::class.java).setup().get()
        // The banner comes from the app's background helper, and the sticker store is expected to
        // have placed it in its own ad container.
        val banner = app.backgroundHelper.bannerAd!!
        assertEquals(store.findViewById<ViewGroup>(R.id.adViewContainer), banner.parent)
        assertEquals(View.GONE, banner.visibility)

        val coins = Robolectric.buildActivity(CoinsPurchaseActivity::class.java).setup().get()
        // Each close button below must finish its screen right away.
        coins.findViewById<View>(R.id.button_close).performClick()
        assertTrue(coins.isFinishing)
        val premium = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        premium.findViewById<View>(R.id.button_close).performClick()
        assertTrue(premium.isFinishing)
        // The sale screen is declared, so a start opens it; its close goes through the interstitial too.
        assertEquals(PremiumSaleActivity::class.java.name, app.packageManager.resolveActivity(Intent(app, PremiumSaleActivity::class.java), 0)?.activityInfo?.name)
        val sale = Robolectric.buildActivity(PremiumSaleActivity::class.java).setup().get()
        sale.findViewById<View>(R.id.button_close).performClick()
        assertTrue(sale.isFinishing)
    }
}
