/*
 * Tracks the pairing of this device with one other over Wi-Fi Direct through the statuses 0 off, 1
 * searching, 2 pairing and 3 paired. startSearch creates a WifiDirectManager and registers the
 * private listener, which maps connection states to statuses 0 to 2, collects discovered devices
 * and wraps an accepted socket in an AirMsgComm. That AirMsgComm's callbacks are the handler
 * classes, which set status 3, store incoming messages or restart after a disconnect. Every status
 * change goes through the setter, which broadcasts it locally and starts or stops AirMsgService.
 */
package app.wifidirect

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui3.BaseAdActivity
import app.ui3.DialogActionClickListener
import app.ui3.setBackgroundTintRes
import app.wifidirect.WifiDirectManager.ConnectionState
import app.wifidirect.WifiDirectManager.WifiDirectListener
import com.soltetix.messenger.App
import com.soltetix.messenger.airmsg.AirMsgService
import messenger.messenger.messenger.messenger.R
import java.io.Serializable
import java.net.Socket
import java.util.regex.Pattern

/**
 * Tracks the AirMsg pairing status and the Wi-Fi Direct connection to another device.
 */
class AirMsgManager(val context: Context) {
	companion object {
		private fun statusName (status: Int): String = when (status) {
			0 -> "OFF"
			1 -> "SEARCHING"
			2 -> "PAIRING"
			3 -> "PAIRED"
			else -> "Unknown: $status"
		}

		/**
		 * Matches 32 hex digits in UUID grouping, with optional hyphens and any case, then ';' and
		 * a non-empty name; group 1 is the address and group 2 the name.
		 */
		val devicePattern = Pattern.compile("^([0-9a-f]{8}-?[0-9a-f]{4}-?[0-9a-f]{4}-?[0-9a-f]{4}-?[0-9a-f]{12});(.+)$", Pattern.CASE_INSENSITIVE)
		fun mmsFileName(id: Long): String = "$id.mms"

		/**
		 * Parses a device string as a Device
		 * @param string The device string
		 * @return the parsed device
		 */
		fun parseDevice(string: String): Device? {
			val matcher = devicePattern.matcher(string)
			// Both groups are non-null once matches() succeeds; a string that fails the pattern
			// yields null rather than a Device with null fields.
			return if (matcher.matches()) Device(matcher.group(1)!!, matcher.group(2)!!)
			else null
		}

		fun showTurnOffDialog (activity: BaseAdActivity) {
			val view = LayoutInflater.from(activity).inflate(R.layout.dialog_airmsg_turnoff, null)
			val builder = AlertDialog.Builder(activity).setView(view).show()
			// mutate() gives this dialog its own drawable state, so the color filter does not tint
			// other users of bg_dialog.
			val background = ResourcesCompat.getDrawable(activity.resources, R.drawable.bg_dialog, null)?.mutate()
			if (background != null) {
				background.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.airmsg_toolbar), PorterDuff.Mode.SRC_ATOP)
				builder.window?.setBackgroundDrawable(background)
			}
			view.findViewById<View>(R.id.button_close).setOnClickListener(DialogActionClickListener(builder, 1))
			val okButton = view.findViewById<View>(R.id.button_turnOff)
			okButton.setBackgroundTintRes(R.color.intruder)
			okButton.setOnClickListener(AirMsgDialogClickListener(builder, 0))
		}
	}

	class Device () : Serializable {
		var address: String? = null
		var name: String? = null
		/**
		 * Splits on the first ';' only, so 'a;b;c' gives address 'a' and name 'b;c'; a null string
		 * or one without ';' leaves both fields null.
		 */
		constructor (string: String?): this() {
			val values = string?.split(";", limit = 2, ignoreCase = false)
			address = if (values != null && values.size == 2) values[0] else null
			name = if (values != null && values.size == 2) values[1] else null
		}
		constructor (address: String, name: String): this("$address;$name")
		override fun toString(): String = "$address;$name"
		/**
		 * Identity is the address alone, so two devices with one address and different names are
		 * equal; null addresses hash to 13 and equal each other.
		 */
		override fun hashCode(): Int = address?.hashCode() ?: 13
		override fun equals(other: Any?): Boolean = (other as? Device)?.address == address
	}

	//0: off, 1: searching, 2: pairing, 3: paired
	private var _status = 0
	val devices: MutableList<Device> = mutableListOf()
	var connectedDevice: Device? = null
	var wifiDirect: WifiDirectManager? = null
	var connection: AirMsgComm? = null

	var status: Int
		get() = _status
		/**
		 * Setting the current value does nothing, so repeated state callbacks neither rebroadcast
		 * nor touch the service.
		 */
		set (value) {
			if (_status != value) {
				App.logDebug("AirMsgManager.setStatus", "AIRMSG Status from ${statusName(_status)} to ${statusName(value)}")
				_status = value
				LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.soltetix.messenger.airmsg.ACTION_STATUS_CHANGED").putExtra("com.soltetix.messenger.airmsg.EXTRA_STATUS", value))
				// Each change to a nonzero value calls startForegroundService again, for example 1
				// to 2 as well as 0 to 1; only 0 stops the service.
				if (value == 0) context.stopService(Intent(context, AirMsgService::class.java))
				else ContextCompat.startForegroundService(context, Intent(context, AirMsgService::class.java))
				if (value == 3) App.logEvent(context, App.AnalyticsEvent.AirMsgConnected)
			}
		}

	/**
	 * Callable only from status 0; any other status throws, so callers that want a fresh search
	 * while active use restart.
	 */
	fun startSearch () {
		if (status != 0) {
			throw RuntimeException("AirMsgManager.startSearch cannot be called in current state: ${statusName(status)}")
		}
		else {
			// Status is already 0, so the setter sends nothing here, but leftover devices,
			// connection and WifiDirectManager are dropped.
			stop() //Reset any previous search or connection

			status = 1
			val prefs = App.getApp(context).prefs
			val id = prefs.prefs.getString("deviceId", null) ?: ""
			val name = prefs.profileName ?: ""
			// The listener is registered before start() so state changes raised during startup
			// reach it.
			wifiDirect = WifiDirectManager(context, id, name).apply {
				stateDispatcher.add(listener)
				start()
			}
		}
	}

	/**
	 * Drops the current search or pairing and searches again.
	 */
	fun restart () {
		stop()
		startSearch()
	}

	fun stop () {
		connectedDevice = null
		devices.clear()
		status = 0
		// Callbacks are cleared before stop(), so nothing the connection reports while shutting
		// down reaches this manager, such as onDisconnected starting a RestartAction.
		connection?.apply {
			onMessageReceived = null
			onDisconnected = null
			onStatus = null
			onFileReceived = null
			stop()
		}
		connection = null
		// The listener is removed first, so state changes caused by stopping Wi-Fi Direct cannot
		// move the status back off 0.
		wifiDirect?.run {
			stateDispatcher.remove(listener)
			stop()
		}
		wifiDirect = null
	}

	private val listener = object : WifiDirectListener {
		override fun onStateChanged(state: ConnectionState) {
			// No state maps to 3; paired is set only by DeviceConnectedHandler once the connection
			// reports a device.
			status = when (state) {
				ConnectionState.NONE, ConnectionState.DISABLED -> {
					connectedDevice = null
					devices.clear()
					0
				}
				ConnectionState.INITIALIZING, ConnectionState.DISCOVER -> 1
				ConnectionState.CREATING_GROUP, ConnectionState.GROUP_CREATED, ConnectionState.CONNECTING, ConnectionState.CONNECTED -> 2
			}
			if (state != ConnectionState.CONNECTED) connection?.stop().also { connection = null }
		}
		override fun onServiceAvailable(address: String, name: String) {
			// Services are collected only while searching, and a repeated address is ignored.
			if (status == 1) {
				if (devices.none { it.address == address }) {
					devices.add(Device(address, name))
					// The status is unchanged, so the setter would not broadcast; resending it
					// lets receivers refresh the device list.
					LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.soltetix.messenger.airmsg.ACTION_STATUS_CHANGED").putExtra("com.soltetix.messenger.airmsg.EXTRA_STATUS", status))
				}
			}
		}

		override fun onSocketAccepted(socket: Socket) {
			// A newly accepted socket replaces any existing connection.
			connection?.stop() //Only a connection at a time
			connection = AirMsgComm(context, socket).apply {
				onMessageReceived = DeviceConnectedHandler(this@AirMsgManager)
				onStatus = TextReceivedHandler(this@AirMsgManager)
				onFileReceived = MultimediaReceivedHandler(this@AirMsgManager)
				onDisconnected = RestartAction(this@AirMsgManager)
				start()
			}
		}
	}
}
