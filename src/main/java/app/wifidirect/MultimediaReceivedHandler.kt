/*
 * Saves a received media message from the connected device as an unread entry in its thread and
 * moves the received file to '<messageId>.mms' in the app files directory. It then asks
 * NotificationService to notify the message and broadcasts the thread id locally.
 */
package app.wifidirect

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.soltetix.messenger.App
import com.soltetix.messenger.NotificationService
import com.soltetix.messenger.db.Provider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class MultimediaReceivedHandler (
	private val manager: AirMsgManager
): (String, File, String) -> Unit {
	override fun invoke(text: String, file: File, type: String) {
		App.logDebug("AirMsgManager.onMultimediaReceived", "AIRMSG Received $type $file")
		val device = manager.connectedDevice
		// With no connected device, the message is not stored and the received file is left where
		// it is.
		if (device != null) {
			App.logDebug("AirMsgManager.onMultimediaReceived", "AIRMSG Received from $device")
			val threadNumber = Provider.getThreadId(manager.context, device.toString())
			ContentValues (10).apply {
				put("type", 1) //Received
				put("read", 0) //Not read yet
				put("address", device.toString())
				put("body", text)
				put("transport_type", 3)
				put("mms_type", type)
			}.also {
				manager.context.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, threadNumber), it).let { uri ->
					App.logDebug("AirMsgManager.onMultimediaReceived", "AIRMSG Message saved as $uri")
					// The id is the last segment of the inserted row's URI; if the insert returns
					// null it becomes 0, and the file is named '0.mms'.
					val messageId = uri?.lastPathSegment?.toLong() ?: 0L
					val media = File(manager.context.filesDir, AirMsgManager.mmsFileName(messageId))
					// When renaming fails, the fallback deletes any existing destination, copies
					// the file and then deletes the source; each failure before the copy throws
					// out of invoke.
					if (!file.renameTo(media)) {
						if (!file.exists()) {
							throw NoSuchFileException(file, reason = "The source file doesn't exist.")
						}
						if (media.exists() && !media.delete()) {
							throw FileAlreadyExistsException(file, media, "Tried to overwrite the destination, but failed to delete it.")
						}
						if (file.isDirectory) {
							if (!media.mkdirs()) {
								throw FileSystemException(file, media, "Failed to create target directory.")
							}
						}
						else {
							media.parentFile?.mkdirs()
							FileInputStream(file).use { fis ->
								FileOutputStream(media).use { fos ->
									fis.copyTo(fos, DEFAULT_BUFFER_SIZE)
								}
							}
						}
						file.delete()
					}
					// The notification and broadcast run only after the file is in place.
					manager.context.startService(
						Intent(manager.context, NotificationService::class.java)
							.setAction("com.soltetix.messenger.ACTION_NOTIFY_MESSAGE")
							.putExtra("com.soltetix.messenger.EXTRA_ID", messageId))
					LocalBroadcastManager.getInstance(manager.context).sendBroadcast(Intent("com.soltetix.messenger.ACTION_SMS_RECEIVED").putExtra("thread_id", threadNumber))
				}
			}
		}
	}
}
