package app.wifidirect

import android.util.Base64
import com.google.gson.Gson
import com.soltetix.messenger.App
import com.soltetix.messenger.airmsg.AirMsgComm.Companion.Msg
import java.io.File
import java.io.IOException

/**
 * The reader loop of [AirMsgComm]: one JSON [Msg] per line. "identity" carries the peer's id and
 * name, "getthis" a text, "file" a file whose Base64 bytes follow on the next line. The end of the
 * stream, or a read error, reports a disconnect.
 */
class AirMsgReader(private val comm: AirMsgComm) : Runnable {
	override fun run() {
		val gson = Gson()
		try {
			while (comm.running) {
				val line = comm.reader.readLine() ?: break
				val msg = try { gson.fromJson(line, Msg::class.java) } catch (e: Exception) { null } ?: continue
				when (msg.type) {
					"identity" -> {
						val id = msg.userId
						val name = msg.userName
						if (id != null && name != null) comm.onMessageReceived?.invoke(AirMsgManager.Device(id, name))
					}
					"getthis" -> comm.onStatus?.invoke(msg.message ?: "")
					"file" -> {
						val data = try { Base64.decode(comm.reader.readLine() ?: break, Base64.NO_WRAP) } catch (e: IllegalArgumentException) { null } ?: continue
						val file = File.createTempFile("airmsg", null, comm.context.cacheDir)
						file.writeBytes(data)
						comm.onFileReceived?.invoke(msg.message ?: "", file, msg.mimeType ?: "application/octet-stream")
					}
					else -> App.logDebug("AirMsgComm.read", "AIRMSG Unknown message type ${msg.type}")
				}
			}
		} catch (e: IOException) {
			App.logError("AirMsgComm.read", e)
		}
		comm.notifyDisconnected()
	}
}
