/*
 * Plays the Wi-Fi Direct framework around the app's AirMsg flow. P2pStandIn records what the app
 * advertises and which device it connects to. The test reports a found service by calling the
 * listeners it saved, and it announces the group with a connection-changed broadcast. On the other
 * side, a ServerSocket accepts the app's client socket, and an AirMsgComm reads from it and
 * collects what arrives. Real socket threads run alongside the paused main looper, so waitUntil
 * both advances the looper and sleeps.
 */
package messenger.messenger.messenger.messenger

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.wifidirect.AirMsgComm
import app.wifidirect.AirMsgManager
import app.wifidirect.WifiDirectManager.ConnectionState
import com.soltetix.messenger.App
import com.soltetix.messenger.SplashActivity
import com.soltetix.messenger.airmsg.AirMsgActivity
import com.soltetix.messenger.airmsg.AirMsgChatActivity
import com.soltetix.messenger.airmsg.AirMsgComm.Companion.Msg
import com.soltetix.messenger.airmsg.AirMsgService
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiP2pManager
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Collections

/**
 * AirMsg over Wi-Fi Direct. The P2P framework is Robolectric's shadow plus [P2pStandIn]; the peer is a second
 * [AirMsgComm] on the loopback address. Every wait is bounded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AirMsgTest.P2pStandIn::class])
class AirMsgTest {
    /** Stands in for the P2P calls the shadow lacks: each succeeds; it keeps the DNS-SD listeners, the advertised service and the address asked for. */
    @Implements(WifiP2pManager::class)
    class P2pStandIn : ShadowWifiP2pManager() {
        /**
         * Fields are static, shared by every shadow instance and across tests. setUp resets
         * services, connectedTo and discoveries, while the listeners are replaced whenever the app
         * registers again.
         */
        companion object {
            val services = mutableListOf<WifiP2pServiceInfo>()
            var serviceListener: WifiP2pManager.DnsSdServiceResponseListener? = null
            var txtListener: WifiP2pManager.DnsSdTxtRecordListener? = null
            var connectedTo: String? = null
            var discoveries = 0
        }

        /**
         * Posts onSuccess to the main looper instead of calling it directly. The app therefore
         * sees each success asynchronously, only when the looper is advanced.
         */
        private fun ok(listener: WifiP2pManager.ActionListener?) {
            Handler(Looper.getMainLooper()).post { listener?.onSuccess() }
        }

        /**
         * Keeps both listeners so the test can report a found service by calling them itself.
         */
        @Implementation
        protected fun setDnsSdResponseListeners(c: WifiP2pManager.Channel, s: WifiP2pManager.DnsSdServiceResponseListener?, t: WifiP2pManager.DnsSdTxtRecordListener?) {
            serviceListener = s
            txtListener = t
        }

        @Implementation
        protected fun clearServiceRequests(c: WifiP2pManager.Channel, l: WifiP2pManager.ActionListener?) = ok(l)

        /**
         * Clearing here and adding below means services holds what is advertised now. The search
         * test expects exactly one entry.
         */
        @Implementation
        protected fun clearLocalServices(c: WifiP2pManager.Channel, l: WifiP2pManager.ActionListener?) = ok(l).also { services.clear() }

        @Implementation
        protected fun addLocalService(c: WifiP2pManager.Channel, info: WifiP2pServiceInfo, l: WifiP2pManager.ActionListener?) = ok(l).also { services.add(info) }

        @Implementation
        protected fun addServiceRequest(c: WifiP2pManager.Channel, r: WifiP2pServiceRequest, l: WifiP2pManager.ActionListener?) = ok(l)

        /**
         * Counts discovery starts. The search test expects one right away and a second after 20
         * seconds.
         */
        @Implementation
        protected fun discoverServices(c: WifiP2pManager.Channel, l: WifiP2pManager.ActionListener?) = ok(l).also { discoveries++ }

        @Implementation
        protected fun cancelConnect(c: WifiP2pManager.Channel, l: WifiP2pManager.ActionListener?) = ok(l)

        /**
         * Records the requested device address, which pairWithPeer waits to match the peer's.
         */
        @Implementation
        override fun connect(c: WifiP2pManager.Channel, config: WifiP2pConfig, l: WifiP2pManager.ActionListener?) = ok(l).also { connectedTo = config.deviceAddress }
    }

    /**
     * This is a getter, so each use reads RuntimeEnvironment's current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val airMsg get() = App.getApp(app).airMsg
    private val peerDevice = WifiP2pDevice().apply { deviceAddress = "02:00:00:00:00:01" }
    private val peerId = "0f8fad5b-d9cb-469f-a165-70867728950e"
    private var server: ServerSocket? = null
    private var peer: AirMsgComm? = null
    /**
     * Peer callbacks add to this list while the test thread polls its size, so the list is
     * synchronized.
     */
    private val peerTexts = Collections.synchronizedList(mutableListOf<String>())

    @Before
    fun setUp() {
        P2pStandIn.services.clear()
        P2pStandIn.connectedTo = null
        P2pStandIn.discoveries = 0
        // Wi-Fi Direct discovery on Android needs location permission and Wi-Fi switched on. The
        // GPS provider is enabled too, so location services count as on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = true
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // commit writes synchronously, so the name is stored before the first activity reads it.
        // Turning inappSounds off keeps sounds out of the tests.
        App.getApp(app).prefs.prefs.edit().putString("profileName", "Ann").putBoolean("inappSounds", false).commit()
        shadowOf(app).clearStartedServices() // the app's start queued the sticker catalog's download
    }

    @After
    fun tearDown() {
        // Stops the app's side first, then the peer and its server socket, so their socket threads
        // end with the test.
        airMsg.stop()
        peer?.stop()
        server?.close()
    }

    /**
     * Each round advances 10 ms of looper time and then sleeps 5 ms of real time. This lets both
     * main-looper posts and socket threads make progress. After 10 seconds of wall time, check
     * throws with the awaited step in its message.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly.
     */
    private fun View.showsText(text: String): Boolean = (this is TextView && this.text.toString() == text) ||
            (this is ViewGroup && (0 until childCount).any { getChildAt(it).showsText(text) })

    /** The main screen's AirMsg button opens the AirMsg screen; its button starts the search. */
    private fun openAirMsgAndSearch(): AirMsgActivity {
        // Built without an intent, so Robolectric supplies a default intent for MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.button_airmsg).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(AirMsgActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(AirMsgActivity::class.java, started).setup().get()
        activity.findViewById<Button>(R.id.button).performClick()
        return activity
    }

    /** Discovery finds Bob's service; a tap on him on the radar connects, the group forms and the socket meets the peer. */
    private fun pairWithPeer(): AirMsgActivity {
        val activity = openAirMsgAndSearch()
        // The listeners are registered only after the posted successes run, so the test waits for
        // them before using them.
        waitUntil("discovery listeners") { P2pStandIn.serviceListener != null }
        // The TXT record comes before the service callback. It carries the id and name that the
        // radar row and the later asserts use.
        P2pStandIn.txtListener!!.onDnsSdTxtRecordAvailable("airmsg._sms_p2p._tcp.local.", mapOf("id" to peerId, "name" to "Bob"), peerDevice)
        P2pStandIn.serviceListener!!.onDnsSdServiceAvailable("AirMsg", "_sms_p2p._tcp.local.", peerDevice)
        val radar = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the radar has exactly one row and that row shows the peer's name.
        waitUntil("Bob on the radar") { radar.childCount == 1 && radar.getChildAt(0).showsText("Bob") }

        radar.getChildAt(0).performClick()
        // The tap ends in WifiP2pManager.connect, which P2pStandIn records with the device
        // address.
        waitUntil("connect to Bob's device") { P2pStandIn.connectedTo == peerDevice.deviceAddress }
        // The screen's own title, not the radar row's, names the device being paired
        val screen = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // single fails if the screen's direct children hold no textView_title or more than one.
        val title = (0 until screen.childCount).map(screen::getChildAt).single { it.id == R.id.textView_title } as TextView
        waitUntil("pairing title") { title.text.toString() == activity.getString(R.string.airmsg_pairingTitle, "Bob") }
        // The accept below succeeds only if the app's client reaches this loopback port within the
        // 10-second timeout. reuseAddress lets the port be bound again right after an earlier test
        // closed it.
        server = ServerSocket().apply { reuseAddress = true; soTimeout = 10000; bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 35467)) }
        // A formed group whose owner address is loopback, so the app, as a client, dials the
        // ServerSocket above.
        val info = WifiP2pInfo().apply { groupFormed = true; groupOwnerAddress = InetAddress.getLoopbackAddress() }
        val network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)
        val group = WifiP2pGroup().apply { setOwner(peerDevice) }
        // A single broadcast carries the P2P info, the network state and the group together.
        app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group))
        // Waiting until the state reaches CONNECTING means the app is already dialling when accept
        // is called.
        waitUntil("client socket") { airMsg.wifiDirect?.state?.isGreaterOrEqualThan(ConnectionState.CONNECTING) == true }

        val peerIdentities = Collections.synchronizedList(mutableListOf<AirMsgManager.Device>())
        // Peer reads time out after 20 seconds. The reader thread starts before the identity is
        // sent, so the app's reply is not missed.
        peer = AirMsgComm(app, server!!.accept().apply { soTimeout = 20000 }).apply {
            onMessageReceived = { peerIdentities.add(it) }
            onStatus = { peerTexts.add(it) }
            readerThread.start()
            sendMessage(Msg("identity").also { it.userId = peerId; it.userName = "Bob" })
        }
        // Waits until both hold: the app's status reaches 3, and the peer has received the app's
        // identity.
        waitUntil("paired") { airMsg.status == 3 && peerIdentities.isNotEmpty() }
        // The identity the peer received carries the profile name stored in setUp.
        assertEquals("Ann", peerIdentities[0].name)
        return activity
    }

    @Test
    fun mainScreenStartsTheSearchInTheForeground() {
        val activity = openAirMsgAndSearch()
        // Runs the posted successes, so the search state has settled before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, airMsg.status)
        assertEquals(ConnectionState.DISCOVER, airMsg.wifiDirect!!.state)
        assertEquals(1, P2pStandIn.services.size)
        assertEquals(1, P2pStandIn.discoveries)
        // Twenty seconds later, discovery has been started exactly once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(2, P2pStandIn.discoveries)
        assertEquals(activity.getString(R.string.airmsg_searchingTitle), activity.findViewById<TextView>(R.id.textView_title).text.toString())
        // The search started AirMsgService, and its intent is used to create the service by hand.
        val serviceIntent = shadowOf(app).nextStartedService
        assertEquals(AirMsgService::class.java.name, serviceIntent.component!!.className)

        // The service's notification leads through the splash screen back to the AirMsg screen.
        val service = Robolectric.buildService(AirMsgService::class.java, serviceIntent).create().startCommand(0, 1).get()
        // savedIntent is the intent that the notification's PendingIntent launches.
        val link = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()
        // Drains every activity the splash screen started. The AirMsg screen must be among them,
        // but not necessarily first.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), AirMsgActivity::class.java.name in started)
    }

    @Test
    fun withoutAProfileNameTheNameDialogComesFirst() {
        // Without a stored name, the search waits behind the name dialog.
        App.getApp(app).prefs.prefs.edit().remove("profileName").commit()
        openAirMsgAndSearch()

        assertEquals(0, airMsg.status)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editText_name).setText("Ann")
        dialog.findViewById<Button>(R.id.button_save).performClick()

        assertEquals("Ann", App.getApp(app).prefs.profileName)
        assertFalse(dialog.isShowing)
        // Saving the name stores it, closes the dialog and moves status from 0 to 1. Other tests
        // see 1 while a search is running.
        assertEquals(1, airMsg.status)
    }

    @Test
    fun aPeerFoundByDiscoveryShowsOnTheRadarAndATapPairsWithIt() {
        val activity = pairWithPeer()

        // The connected device's name comes from the TXT record given in pairWithPeer.
        assertEquals("Bob", airMsg.connectedDevice!!.name)
        // After pairing, the AirMsg screen finishes itself and starts the chat.
        waitUntil("chat opened") { activity.isFinishing }
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(AirMsgChatActivity::class.java.name, chat.component!!.className)
        // The data URI puts the peer id and name after smsto:, separated by a semicolon.
        assertEquals("smsto:$peerId;Bob", chat.dataString)
    }

    @Test
    fun chatTextsGoToThePeerAndItsTextIsStoredAndShown() {
        val activity = pairWithPeer()
        waitUntil("chat opened") { activity.isFinishing }
        val chat = Robolectric.buildActivity(AirMsgChatActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // threadId is filled in asynchronously, and it reads 0 until then.
        waitUntil("thread id") { chat.threadId != 0L }
        assertFalse(chat.inputFragment!!.isHidden)

        for ((i, text) in listOf("Hello Bob", "Are you there?").withIndex()) {
            chat.findViewById<EditText>(R.id.editText_message).setText(text)
            chat.findViewById<View>(R.id.button_send).performClick()
            // Each text is awaited at the peer before the next is typed, so the peer's order
            // matches the send order.
            waitUntil("text $i at the peer") { peerTexts.size == i + 1 }
        }
        assertEquals(listOf("Hello Bob", "Are you there?"), peerTexts)

        // a file whose bytes are not Base64 is dropped and the texts after it still come
        peer!!.sendMessage(Msg("file").also { it.message = "photo.png" })
        peer!!.writer.apply { println("not Base64!"); flush() }
        peer!!.sendMessage(Msg("getthis").also { it.message = "Hi Ann" })
        // The reply still shows after the broken file message, so the reader keeps going past it.
        waitUntil("reply shown") { chat.findViewById<View>(R.id.fragment_messages).showsText("Hi Ann") }
        app.contentResolver.query(ContentUris.withAppendedId(Provider.threadUri, chat.threadId), null, null, null, null)!!.use {
            val rows = generateSequence { if (it.moveToNext()) Triple(it.getString(it.getColumnIndexOrThrow("body")), it.getInt(it.getColumnIndexOrThrow("type")), it.getInt(it.getColumnIndexOrThrow("transport_type"))) else null }.toList()
            // Rows are compared as a set because the query's order is not asserted. Sent rows have
            // type 2, the received one type 1, and all have transport_type 3.
            assertEquals(setOf(Triple("Hello Bob", 2, 3), Triple("Are you there?", 2, 3), Triple("Hi Ann", 1, 3)), rows.toSet())
        }
        // The received text also starts the app's notify-message service action.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.action == "com.soltetix.messenger.ACTION_NOTIFY_MESSAGE" })
    }

    @Test
    fun aPeerLeavingRestartsTheSearchAndTheDialogTurnsItOff() {
        pairWithPeer()
        // Stopping the peer closes its socket, and the app sees that as the peer leaving.
        peer!!.stop()
        waitUntil("disconnected") { airMsg.status == 0 }
        // Status drops to 0 and then comes back to 1 as the search restarts with no user action.
        waitUntil("searching again") { airMsg.status == 1 }

        // Cancel during a search starts it anew; the turn-off dialog ends it and the service.
        val screen = Robolectric.buildActivity(AirMsgActivity::class.java).setup().get()
        val before = airMsg.wifiDirect
        screen.findViewById<View>(R.id.button_cancel).performClick()
        // The wifiDirect object is compared by identity; a different one shows the search was
        // rebuilt rather than kept.
        assertTrue(airMsg.status == 1 && airMsg.wifiDirect !== before)
        screen.findViewById<View>(R.id.lottie_icon).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_turnOff).performClick()
        assertEquals(0, airMsg.status)
        // Drains the stopped services until AirMsgService appears, which shows that turning off
        // also stopped the service.
        assertNotNull(generateSequence { shadowOf(app).nextStoppedService }.firstOrNull { it.component!!.className == AirMsgService::class.java.name })
    }
}
