/*
 * Unregisters the DNS-SD service and TXT record listeners by passing null for both, then runs the
 * optional onDone callback.
 */
package app.wifidirect

import android.net.wifi.p2p.WifiP2pManager

class ClearDnsSdListenersAction(private val manager: WifiDirectManager, private val channel:WifiP2pManager.Channel, private val onDone: (() -> Unit)?): () -> Unit {
    override operator fun invoke() {

        manager.p2pManager.setDnsSdResponseListeners(channel, null, null)

        // Call user callback
        onDone?.invoke()

    }
}
