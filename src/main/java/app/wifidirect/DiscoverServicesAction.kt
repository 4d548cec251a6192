/*
 * Starts Wi-Fi P2P service discovery on the channel as the last setup step, and its outcome only
 * goes to LogActionListener.
 */
package app.wifidirect

import android.net.wifi.p2p.WifiP2pManager

class DiscoverServicesAction(private val manager: WifiDirectManager, private val channel:WifiP2pManager.Channel) : () -> Unit {
    override fun invoke() {

            manager.p2pManager.discoverServices(channel, LogActionListener(action = "discoverServices"))

    }
}
