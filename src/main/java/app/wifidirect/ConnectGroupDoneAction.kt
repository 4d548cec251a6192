/*
 * Serves as the connect failure callback. It clears the pending required address and, if a group
 * is still being created for that same address, returns to DISCOVER and restarts discovery.
 */
package app.wifidirect

class ConnectGroupDoneAction(private val manager: WifiDirectManager, private val deviceAddress: String) : () -> Unit {
    override fun invoke() {

        val requiredDevice = manager.requiredDeviceAddress
        if (requiredDevice != null) {
            manager.requiredDeviceAddress = null

            if (manager.state == WifiDirectManager.ConnectionState.CREATING_GROUP && requiredDevice == deviceAddress) {
                manager.state = WifiDirectManager.ConnectionState.DISCOVER
                manager.startServiceDiscovery()
            }

        }

    }
}
