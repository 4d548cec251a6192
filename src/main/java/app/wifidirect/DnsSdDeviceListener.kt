/*
 * Handles discovered DNS-SD TXT records. While the state is DISCOVER, it passes the "id" and
 * "name" entries to the dispatcher as an available device. In other states the record is ignored.
 */
package app.wifidirect

import com.soltetix.messenger.App

class DnsSdDeviceListener(private val manager: WifiDirectManager): (String, Map<String, String>) -> Unit {

    override operator fun invoke(address: String, props: Map<String, String>) {

        if (manager.state == WifiDirectManager.ConnectionState.DISCOVER) {

            App.logDebug("DnsSdLookupListener.onDeviceFound", "FINE: Discovered device $address, $props");

            // The !! means a record lacking either key throws NullPointerException.
            val serviceName = props["id"]!!
            val serviceType = props["name"]!!

            // Notify UI
            manager.stateDispatcher.dispatchAvailableDevice(serviceName, serviceType)

        }

    }
}
