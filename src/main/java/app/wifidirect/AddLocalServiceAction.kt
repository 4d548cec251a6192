/*
 * Registers this device's DNS-SD service with Wi-Fi P2P and, once the framework reports success,
 * chains to AddServiceRequestAction so the discovery setup continues.
 */
package app.wifidirect

import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo

class AddLocalServiceAction(private val manager: WifiDirectManager, private val channel:WifiP2pManager.Channel) : () -> Unit {
    override fun invoke() {

        val record = HashMap<String, String>(2)
        record["id"] = manager.serviceName
        record["name"] = manager.serviceType
        // The TXT record puts serviceName under "id" and serviceType under "name", the same keys
        // DnsSdDeviceListener reads back.
        val info = WifiP2pDnsSdServiceInfo.newInstance("AirMsg", "_sms_p2p._tcp", record)

        manager.p2pManager.addLocalService(channel, info, LogActionListener(action = "addLocalService", successCallback = AddServiceRequestAction(manager, channel)))

    }
}
