/*
 * Starts a Wi-Fi P2P connection to one device address, but only when the state is DISCOVER or
 * later. It resets the state to DISCOVER, records the address as requiredDeviceAddress, moves to
 * CREATING_GROUP and calls connect. A failure runs ConnectGroupDoneAction to fall back to
 * discovery.
 */
package app.wifidirect

import android.net.wifi.p2p.WifiP2pConfig
import com.soltetix.messenger.App

class ConnectToPeerAction(private val manager: WifiDirectManager, private val deviceAddress: String) : () -> Unit {
    override fun invoke() {

        if (manager.state.isGreaterOrEqualThan(WifiDirectManager.ConnectionState.DISCOVER)) {
            manager.state = WifiDirectManager.ConnectionState.DISCOVER

            manager.checkState("createDirectConnection", WifiDirectManager.ConnectionState.DISCOVER, WifiDirectManager.ConnectionState.CREATING_GROUP)

            val channel = manager.channel
            // With no channel, the state stays DISCOVER and no connect is attempted.
            if (channel == null) {
                App.logDebug("WifiDirectManager.createDirectConnection", "WARN: p2pChannel is null")

            }
            else {

                manager.state = WifiDirectManager.ConnectionState.CREATING_GROUP
                manager.requiredDeviceAddress = deviceAddress

                val config = WifiP2pConfig()
                config.deviceAddress = deviceAddress

                manager.p2pManager.connect(channel, config, LogActionListener(action = "connect to $deviceAddress", failureCallback = ConnectGroupDoneAction(manager, deviceAddress)))

            }

        }

    }
}
