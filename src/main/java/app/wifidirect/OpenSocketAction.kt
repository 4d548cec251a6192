/*
 * In the GROUP_CREATED state, moves to CONNECTING and opens the data socket in the background
 * through SocketOpenTask, as the server or as a client of address. In any other state it does
 * nothing.
 */
package app.wifidirect

import android.os.AsyncTask
import com.soltetix.messenger.App
import java.net.InetAddress

class OpenSocketAction(private val manager: WifiDirectManager, private val isServer: Boolean, address: InetAddress?) : () -> Unit {
    private val address: InetAddress? = address
    override fun invoke() {
        if (manager.state == WifiDirectManager.ConnectionState.GROUP_CREATED) {

            val isServer = isServer
            val connectTo = address
            manager.checkState("openSocket", WifiDirectManager.ConnectionState.GROUP_CREATED)

            // A client needs a peer address. Without one, and not being the server, it falls back
            // to DISCOVER and restarts service discovery.
            if (isServer || connectTo != null) {
                manager.closeServerSocket()

                manager.state = WifiDirectManager.ConnectionState.CONNECTING

                SocketOpenTask(isServer, manager, connectTo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            else {
                App.logDebug("WifiDirectManager.openSocket", "SEVERE: Missing connect information")

                manager.state = WifiDirectManager.ConnectionState.DISCOVER
                manager.startServiceDiscovery()
            }

        }

    }
}
