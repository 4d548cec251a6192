/*
 * Drives one Wi-Fi Direct session through a state machine. start() gets a P2P channel, registers a
 * broadcast receiver and begins DNS-SD service discovery, which is rescheduled on a random delay
 * while the state stays DISCOVER. The receiver reacts to P2P enable/disable and connection
 * broadcasts; when a connected group forms, the state becomes GROUP_CREATED and control passes to
 * OpenSocketAction. Teardown runs in a fixed order: close the server socket, clear service
 * requests, then local services, then listeners, cancel the connect, then remove the group. Every
 * state change goes through the state setter, which notifies listeners on the main-thread handler.
 */
package app.wifidirect

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.soltetix.messenger.App
import app.wifidirect.WifiDirectManager.ConnectionState.*
import java.net.ServerSocket
import java.net.Socket
import java.util.Random

@SuppressLint("NewApi")
class WifiDirectManager(context: Context, val serviceName: String, val serviceType: String) {
	/**
	 * Comparisons use declaration order, so reordering these constants changes every range test in
	 * checkState and the receiver.
	 */
	enum class ConnectionState {
		NONE,
		INITIALIZING,
		DISABLED,
		DISCOVER,
		CREATING_GROUP,
		GROUP_CREATED,
		CONNECTING,
		CONNECTED;

		fun isGreaterThan(otherState: ConnectionState) = ordinal > otherState.ordinal

		fun isGreaterOrEqualThan(otherState: ConnectionState) = ordinal >= otherState.ordinal

		fun isLessThan(otherState: ConnectionState) = ordinal < otherState.ordinal

		fun isLessOrEqualThan(otherState: ConnectionState) = ordinal <= otherState.ordinal
	}

	/**
	 * onStateChanged is dispatched through stateDispatcher on the main handler, never
	 * synchronously from the state setter.
	 */
	interface WifiDirectListener {
		fun onStateChanged(state: ConnectionState)

		fun onServiceAvailable(instanceName: String, registrationType: String)

		fun onSocketAccepted(socket: Socket)
	}

	/**
	 * The application context is kept, so registering and unregistering the receiver use the same
	 * context.
	 */
	private val context = context.applicationContext
	private val handler = Handler(Looper.getMainLooper())
	val p2pManager = this.context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
	/**
	 * The same instance is posted and later removed in stopServiceDiscovery; a new instance per
	 * post could not be cancelled there.
	 */
	private val discoveryRunnable = DiscoveryRetryTask(this)
	val stateDispatcher = ListenerSet2(handler)

	/**
	 * The channel is null until start(), so every use goes through a null check.
	 */
	var channel: WifiP2pManager.Channel? = null
	private var receiver: WifiDirectReceiver? = null
	var serverSocket: ServerSocket? = null
	var serviceResponseListener: DnsSdLookupListener? = null

	var state = ConnectionState.NONE
		set(newState) {
			// Setting the current state again neither logs nor notifies listeners.
			if(field == newState) {
				return
			}

			App.log("WifiDirectManager.setState", "FINEST: Changing state from: ${field.name} to ${newState.name}")

			field = newState

			// newState is captured, so each change is reported in order even if state changes
			// again before the post runs.
			stateDispatcher.handler.post {
				stateDispatcher.dispatch { onStateChanged(newState) }
			}
		}

	/**
	 * When set, a formed group only counts if it contains this address; removeGroup resets it to
	 * null.
	 */
	var requiredDeviceAddress: String? = null

	/**
	 * One state means exactly that state; two states mean an inclusive ordinal range. For example,
	 * INITIALIZING and CONNECTED accept ordinals 1 through 7, including DISABLED.
	 */
	fun checkState(method: String, vararg expectedStates: ConnectionState) {
		require(expectedStates.isNotEmpty() && expectedStates.size <= 2) {
			"Target states must be an array of length 1 or 2"
		}
		check(state.isGreaterOrEqualThan(expectedStates[0]) && state.isLessOrEqualThan(expectedStates[expectedStates.size - 1])) {
			"Invalid state: ${state.name} to call $method"
		}
	}

	inner class WifiDirectReceiver : BroadcastReceiver() {
		override fun onReceive(ctx: Context, intent: Intent) {
			App.log("WiFiDirectBroadcastReceiver.onReceive", "FINE: action = ${intent.action}")
			when(intent.action ?: return) {
				WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {
					// A missing extra counts as disabled.
					var isEnabled = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED) == WifiP2pManager.WIFI_P2P_STATE_ENABLED
					if(!isEnabled) {
						val wifiManager = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
						// A disabled report is ignored while Wi-Fi itself is still enabling.
						if(wifiManager.wifiState == WifiManager.WIFI_STATE_ENABLING) {
							return
						}
					}
					// Before start() the state is NONE, so enable changes are ignored.
					if(state.isGreaterThan(ConnectionState.NONE)) {
						setEnabled(isEnabled)
					}
				}
				WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
					val peerInfo = intent.getParcelableExtra<WifiP2pInfo?>(WifiP2pManager.EXTRA_WIFI_P2P_INFO)
					val networkInfo = intent.getParcelableExtra<NetworkInfo?>(WifiP2pManager.EXTRA_NETWORK_INFO)

					when {
						// Missing extras while a group is being created or is active shut the
						// whole manager down.
						peerInfo == null -> {
							App.log("WiFiDirectBroadcastReceiver.onReceive", "SEVERE: Connection changed: peer info = null")
							if(state.isGreaterOrEqualThan(CREATING_GROUP) && state.isLessOrEqualThan(CONNECTED)) {
								stop()
							}
						}
						networkInfo == null -> {
							App.log("WiFiDirectBroadcastReceiver.onReceive", "SEVERE: Connection changed: network info = null")
							if(state.isGreaterOrEqualThan(CREATING_GROUP) && state.isLessOrEqualThan(CONNECTED)) {
								stop()
							}
						}
						else -> {
							val groupInfo = intent.getParcelableExtra<WifiP2pGroup?>(WifiP2pManager.EXTRA_WIFI_P2P_GROUP)
							// Without group data in the intent, it is fetched asynchronously and
							// the peer and network info are handed to WifiGroupInfoListener.
							if(groupInfo == null) {
								channel?.let {
									p2pManager.requestGroupInfo(it, WifiGroupInfoListener(
										this,
										peerInfo,
										networkInfo,
										this@WifiDirectManager))
								}
							} else {
								processNetworkChange(peerInfo, networkInfo, groupInfo)
							}
						}
					}
				}
			}
		}

		/**
		 * With a null address, any state except CREATING_GROUP counts as a match.
		 */
		private fun groupContainsDevice(groupInfo: WifiP2pGroup, deviceAddress: String?) = when {
			deviceAddress == null -> state != CREATING_GROUP
			groupInfo.owner?.deviceAddress == deviceAddress -> true
			groupInfo.clientList.any { deviceAddress == it.deviceAddress } -> true
			else -> {
				App.log("WiFiDirectBroadcastReceiver.groupContainsDevice", "WARNING: Group: ${groupInfo.networkName} is missing required device: $deviceAddress")
				false
			}
		}

		/**
		 * Either moves from discovery to GROUP_CREATED, or on a lost connection tears down and
		 * returns to discovery.
		 */
		fun processNetworkChange(peerInfo: WifiP2pInfo, networkInfo: NetworkInfo, groupInfo: WifiP2pGroup) {
			App.log("WiFiDirectBroadcastReceiver.processNetworkChange", "INFO: peerInfo = \n$peerInfo\nnetworkInfo = \n$networkInfo\ngroupInfo = \n$groupInfo")

			//A connected group that contains the required device (if any) was formed while discovering or creating a group
			if(state.isGreaterOrEqualThan(DISCOVER) && state.isLessOrEqualThan(CREATING_GROUP) && peerInfo.groupFormed && networkInfo.isConnected &&
				(
					if(requiredDeviceAddress == null)
						state != CREATING_GROUP
					else
						groupContainsDevice(groupInfo, requiredDeviceAddress)))
			{
				val isGroupOwner = groupInfo.isGroupOwner
				// Only a client needs the owner's address; the owner passes null.
				val groupOwnerInetAddress = if(groupInfo.isGroupOwner) null else peerInfo.groupOwnerAddress

				this@WifiDirectManager.checkState("groupCreated", DISCOVER, CREATING_GROUP)

				require(isGroupOwner || groupOwnerInetAddress != null) { "asd" }

				App.log("WifiDirectManager.groupCreated", "INFO: Network connected")

				// The state leaves DISCOVER before discovery stops, so scheduleDiscoveryRetry no
				// longer reposts the retry.
				state = GROUP_CREATED

				stopServiceDiscovery("group created", OpenSocketAction(this@WifiDirectManager, isGroupOwner, groupOwnerInetAddress))
			} else if(state.isGreaterOrEqualThan(CREATING_GROUP) && state.isLessOrEqualThan(CONNECTED) && (!peerInfo.groupFormed || !networkInfo.isConnected)) {
				App.log("WiFiDirectBroadcastReceiver.processNetworkChange", "WARNING: Network got disconnected or is invalid")

				// Teardown is asynchronous, so discovery restarts only if nothing, such as stop()
				// setting NONE, changed the state meanwhile.
				val oldState = state

				closeServerSocket()

				stopServiceDiscovery("network disconnected") {
					removeGroup(false, "network disconnected", {
						if(state == oldState) {
							state = DISCOVER
							startServiceDiscovery()
						}
					})
				}
			}
		}
	}

	/**
	 * A failed close is only logged; the field is cleared either way.
	 */
	fun closeServerSocket() {
		serverSocket?.let {
			try {
				it.close()
			} catch(e: Throwable) {
				App.logError("WifiDirectManager.closeServerSocket", e)
			}
		}
		serverSocket = null
	}

	/**
	 * If the channel or lookup listener is null, nothing is scheduled and the call returns
	 * silently.
	 */
	fun startServiceDiscovery() {
		checkState("scheduleDiscovery", DISCOVER)
		channel?.let {
			serviceResponseListener?.let { serviceResponseListener ->
				p2pManager.setDnsSdResponseListeners(it, serviceResponseListener, serviceResponseListener)
				scheduleDiscoveryRetry()
			}
		}
	}

	/**
	 * Each run clears requests, then chains to ClearLocalServicesAction and reposts itself 10 to
	 * 20 seconds later; a draw of 0.5 gives 15000 ms.
	 */
	fun scheduleDiscoveryRetry() {
		if(state == DISCOVER) {
			channel?.let {
				p2pManager.clearServiceRequests(it, LogActionListener("clearServiceRequests", ClearLocalServicesAction(this@WifiDirectManager, it)))
			}
			// The generator is seeded from elapsed time since boot.
			handler.postDelayed(discoveryRunnable, ((10000.0 + 10000.0 * Random(SystemClock.elapsedRealtime()).nextDouble()).toLong()))
		}
	}

	fun start() {
		App.log("WifiDirectManager.start", "INFO: Start called")

		// Only a manager in NONE can start; calling start() twice throws.
		checkState("start", NONE)
		state = INITIALIZING

		channel = p2pManager.initialize(context, Looper.getMainLooper(), null)
		receiver = WifiDirectReceiver().also {
			context.registerReceiver(it, IntentFilter().apply {
				addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
				addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
			})
		}
		// The TXT record keys are the ones AddLocalServiceAction advertises.
		serviceResponseListener = DnsSdLookupListener("AirMsg", "_sms_p2p._tcp", listOf("id", "name"), DnsSdDeviceListener(this))

		// The state must already be DISCOVER here, or startServiceDiscovery's check throws.
		state = DISCOVER
		startServiceDiscovery()
	}

	/**
	 * There is no state check, so stop() can run from any state.
	 */
	fun stop() {
		App.log("WifiDirectManager.stop", "INFO: Stop called")

		receiver?.let {
			context.unregisterReceiver(it)
		}

		// Clearing the field keeps a second stop() from unregistering the receiver twice.
		receiver = null
		serviceResponseListener = null

		// Setting NONE first stops retries from reposting and makes the oldState guard in
		// processNetworkChange skip rediscovery.
		state = NONE
		closeServerSocket()

		stopServiceDiscovery("stop") {
			removeGroup(true, "stop")
		}
	}

	/**
	 * Pending retries are removed first. Service requests are cleared, then local services, and
	 * ClearDnsSdListenersAction receives next; without a channel, next runs at once.
	 */
	private fun stopServiceDiscovery(reason: String, next: () -> Unit) {
		handler.removeCallbacks(discoveryRunnable)
		val channel = channel
		if(channel == null) {
			App.log("WifiDirectManager.stopServiceDiscovery", "WARN: p2pChannel is null")
			next()
			return
		}
		p2pManager.clearServiceRequests(channel, LogActionListener("clearServiceRequests - $reason", successCallback = {
			p2pManager.clearLocalServices(channel, LogActionListener("clearLocalServices - $reason", successCallback = ClearDnsSdListenersAction(this@WifiDirectManager, channel, next)))
		}))
	}

	/**
	 * This is the teardown setEnabled uses; it keeps the same step order as stop().
	 */
	fun resetConnection(releaseChannel: Boolean, reason: String, then: () -> Unit) {
		closeServerSocket()
		stopServiceDiscovery(reason) {
			removeGroup(releaseChannel, reason, then)
		}
	}

	private fun removeGroup(releaseChannel: Boolean, reason: String, then: (() -> Unit)? = null) {
		// TearDownAction holds releaseChannel and then. It runs directly without a channel, or
		// after cancelConnect succeeds via RemoveGroupAction.
		val onConnectionCanceled = TearDownAction(releaseChannel, this, then)
		requiredDeviceAddress = null
		val channel = channel
		if(channel == null) {
			App.log("WifiDirectManager.cancelConnect", "WARN: p2pChannel is null")
			onConnectionCanceled()
		} else {
			p2pManager.cancelConnect(channel, LogActionListener("cancelConnect - $reason", successCallback = RemoveGroupAction(this, channel, reason, onConnectionCanceled)))
		}
	}

	/**
	 * Enabling from DISABLED goes back to NONE, the only state start() accepts. For example,
	 * disabling from CONNECTED tears the connection down before setting DISABLED, while disabling
	 * from INITIALIZING sets it at once.
	 */
	private fun setEnabled(enabled: Boolean) {
		App.log("WifiDirectManager.setEnabled", "FINE: enabled = $enabled")

		checkState("setEnabled($enabled)", INITIALIZING, CONNECTED)

		if(enabled && state == DISABLED) {
			state = NONE
		} else if(!enabled && state != DISABLED) {
			if(state.isLessThan(DISABLED)) {
				state = DISABLED
			} else {
				resetConnection(false, "disabled") {
					state = DISABLED
				}
			}
		}
	}
}
