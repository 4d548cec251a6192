/*
 * Adapts a WifiP2pManager action callback: it logs the outcome under the action's name, then runs
 * the success or failure callback, followed by completion, which runs in both cases.
 */
package app.wifidirect

import android.net.wifi.p2p.WifiP2pManager
import com.soltetix.messenger.App

class LogActionListener (val action: String, val successCallback: (() -> Unit)? = null, val failureCallback: (() -> Unit)? = null, val completion: (() -> Unit)? = null): WifiP2pManager.ActionListener {
	override fun onFailure(reason: Int) {
		// Unrecognised reason codes are logged with their raw number, e.g. 'UNKNOWN: 7'.
		val reasonName = when (reason) {
			WifiP2pManager.ERROR -> "ERROR"
			WifiP2pManager.P2P_UNSUPPORTED -> "P2P_UNSUPPORTED"
			WifiP2pManager.BUSY -> "BUSY"
			WifiP2pManager.NO_SERVICE_REQUESTS -> "NO_SERVICE_REQUESTS"
			else -> "UNKNOWN: $reason"
		}
		App.logDebug("LogActionListener.onFailure", "WARNING: Action $action failed: $reasonName")
		failureCallback?.invoke()
		completion?.invoke()
	}
	override fun onSuccess() {
		App.logDebug("LogActionListener.onSuccess", "FINEST: Action $action success")
		successCallback?.invoke()
		completion?.invoke()
	}
}
