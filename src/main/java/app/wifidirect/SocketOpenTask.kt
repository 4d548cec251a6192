/*
 * Opens the TCP socket for a P2P link on a background thread and hands the result back on the UI
 * thread. As a client it keeps trying address on port 35467 while the state stays CONNECTING. As
 * the server it listens on that port for one connection. onPostExecute stops the manager on
 * failure, or moves to CONNECTED and dispatches the socket.
 */
package app.wifidirect

import android.os.AsyncTask
import com.soltetix.messenger.App
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

class SocketOpenTask(private val isServer: Boolean, private val manager: WifiDirectManager, private val address: InetAddress?) : AsyncTask<Void, Void, Socket?>() {

    override fun doInBackground(vararg params: Void?): Socket? {

        var socket: Socket? = null

        if (!isServer) {

            // The loop ends once anything else changes the state away from CONNECTING, and the
            // task then returns null.
            while (manager.state == WifiDirectManager.ConnectionState.CONNECTING) {

                try {
                    val clientSocket = Socket()
                    // Each attempt waits at most 5000 ms to connect and each failure sleeps 1000
                    // ms, so one retry round takes up to about six seconds.
                    clientSocket.connect(InetSocketAddress(address, 35467), 5000)
                    return clientSocket
                } catch (e: IOException) {
                    App.logDebug("WifiDirectManager.openSocket", "WARNING: Can't open client socket, retry...")
                    App.logError("WifiDirectManager.openSocket", e)

                    Thread.sleep(1000)
                }

            }
            return socket

        }
        else {

            try {
                val serverSocket = ServerSocket(35467)
                // accept gives up after 15000 ms with SocketTimeoutException, which is an
                // IOException. The task then returns null and onPostExecute stops the manager.
                serverSocket.soTimeout = 15000
                manager.serverSocket = serverSocket

                val currentServerSocket = manager.serverSocket
                if (currentServerSocket != null) {
                    socket = currentServerSocket.accept()
                }

            } catch (e: IOException) {
                App.logDebug("WifiDirectManager.openSocket", "SEVERE: Can't open server socket")
                App.logError("WifiDirectManager.openSocket", e)
            }
            return socket
        }

    }

    override fun onPostExecute(result: Socket?) {

        manager.closeServerSocket()

        if (result == null) {
            manager.stop()
        }
        else {
            // A socket arriving after state changed is closed, not dispatched.
            if (manager.state == WifiDirectManager.ConnectionState.CONNECTING) {
                manager.state = WifiDirectManager.ConnectionState.CONNECTED
                manager.stateDispatcher.dispatchConnected(result)
            }
            else {
                try {
                    result.close()
                } catch (e: IOException) {
                    App.logError("WifiDirectManager.openSocket", e)
                }
            }
        }

    }
}
