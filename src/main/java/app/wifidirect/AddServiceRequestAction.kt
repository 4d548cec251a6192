/*
 * Adds a catch-all DNS-SD service request to the channel and, on success, chains to
 * DiscoverServicesAction, which starts the actual discovery.
 */
package app.wifidirect

import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest

class AddServiceRequestAction(private val manager: WifiDirectManager, private val channel:WifiP2pManager.Channel) : () -> Unit {
    override fun invoke() {

        val request = WifiP2pDnsSdServiceRequest.newInstance()

        manager.p2pManager.addServiceRequest(channel, request, LogActionListener(action = "addServiceRequest", successCallback = DiscoverServicesAction(manager, channel)))

    }
}
