/*
 * Removes the current P2P group, logging under the given group name, and passes onDone as the
 * listener's completion callback.
 */
package app.wifidirect

import android.net.wifi.p2p.WifiP2pManager

class RemoveGroupAction(private val manager: WifiDirectManager, private val channel: WifiP2pManager.Channel, private val groupName: String, private val onDone: () -> Unit) : () -> Unit {
    override fun invoke() {

        manager.p2pManager.removeGroup(channel, LogActionListener(action = "removeGroup - $groupName", completion = onDone))
    }
}
