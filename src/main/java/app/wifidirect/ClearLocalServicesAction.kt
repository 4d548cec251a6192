/*
 * Removes all local services from the channel and, on success, chains to AddLocalServiceAction so
 * the service is registered again from a clean state.
 */
package app.wifidirect

import android.net.wifi.p2p.WifiP2pManager

class ClearLocalServicesAction(private val manager: WifiDirectManager, private val channel:WifiP2pManager.Channel) : () -> Unit {
    override fun invoke() {

        manager.p2pManager.clearLocalServices(channel, LogActionListener(action = "clearLocalServices", successCallback = AddLocalServiceAction(manager, channel)))

    }
}
