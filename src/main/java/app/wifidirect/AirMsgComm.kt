/*
 * Wraps one connected socket as a line-based JSON link in which each message is one
 * Gson-serialized Msg per line. init builds the UTF-8 reader, the writer and a thread running
 * AirMsgReader. start launches that thread and sends an identity message, and stop tears
 * everything down. Write failures go through notifyDisconnected, which only fires onDisconnected
 * while running is true, so a deliberate stop is not reported as a disconnect.
 */
package app.wifidirect

import android.content.Context
import com.google.gson.Gson
import com.soltetix.messenger.App
import com.soltetix.messenger.airmsg.AirMsgComm.Companion.Msg
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.Socket

public class AirMsgComm constructor(val context: Context, socket: Socket) {
    var onMessageReceived: ((AirMsgManager.Device) -> Unit)? = null
    var onStatus: ((String) -> Unit)? = null
    var onFileReceived: ((String, File, String) -> Unit)? = null
    var onDisconnected: (() -> Unit)? = null
    val readerThread: Thread
    /**
     * stop clears this before closing anything, which is how notifyDisconnected tells a requested
     * stop from a failure.
     */
    var running = true
    val writer: PrintWriter
    val reader: BufferedReader

    /**
     * Starts reading and introduces this device to the peer.
     */
    fun start() {
        readerThread.start()
        val prefs = App.getApp(context).prefs
        sendMessage(Msg("identity").also {
            // Missing preferences fall back to empty strings, so the identity message is still
            // sent.
            it.userId = prefs.prefs.getString("deviceId", null) ?: ""
            it.userName = prefs.profileName ?: ""
        })
    }

    fun stop() {
        running = false
        // Closing the writer closes the socket: the reader's blocked readLine ends, so the join
        // below returns, and the peer sees the end of the stream.
        runCatching { writer.close() }

        // When stop runs on the reader thread itself, joining it would wait on the current thread
        // forever, so the join is skipped.
        if (Thread.currentThread() != readerThread) {
            runCatching {
                readerThread.interrupt()
                readerThread.join()
            }
        }


        runCatching { reader.close() }

    }

    fun notifyDisconnected() {

        if (running) {

            val callback = onDisconnected
            if (callback != null) {
                callback()
            }
        }
    }

    fun sendMessage(msg: Msg): Boolean {

        try {
            // Locking on writer keeps lines from concurrent senders from interleaving. PrintWriter
            // swallows IO errors, so checkError is turned into an IOException to reach the catch.
            synchronized(writer, { run({writer.println(Gson().toJson(msg))
                writer.flush()
                if (writer.checkError()) throw IOException("Message could not be written") }) })
            return true
        }
        catch (ex: IOException) {
            App.logError("AirMsgComm.sendMessage", ex)
            notifyDisconnected()

            return false
        }

    }

    init {
        reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
        writer = PrintWriter(socket.getOutputStream())
        readerThread = Thread(AirMsgReader(this), "AirMsgComm");
    }
}
