package app.wifidirect

import android.os.Handler
import app.wifidirect.WifiDirectManager.WifiDirectListener
import java.net.Socket
import java.util.HashSet

/**
 * Set of [WifiDirectManager] listeners, kept with a handler.
 */
class ListenerSet2(val handler: Handler): HashSet<WifiDirectListener>() {
	/**
	 * These overrides delegate to HashSet unchanged, so membership follows the listener's equals
	 * and hashCode.
	 */
	override fun contains(element: WifiDirectListener): Boolean {
		return super.contains(element)
	}

	override fun remove(element: WifiDirectListener): Boolean {
		return super.remove(element)
	}

	/**
	 * Calls the block on each listener in the calling thread. A copy is iterated, so a listener may
	 * remove itself.
	 */
	fun dispatch(block: WifiDirectListener.() -> Unit) {
		toList().forEach { it.block() }
	}

	fun dispatchConnected(socket: Socket) {
		handler.post { dispatch { onSocketAccepted(socket) } }
	}

	fun dispatchAvailableDevice(instanceName: String, registrationType: String) {
		handler.post { dispatch { onServiceAvailable(instanceName, registrationType) } }
	}
}
