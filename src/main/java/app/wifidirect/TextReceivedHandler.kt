/*
 * Saves a received text from the connected device as an unread message in that device's thread. It
 * then asks NotificationService to notify it and broadcasts the thread id locally.
 */
package app.wifidirect

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.soltetix.messenger.App
import com.soltetix.messenger.NotificationService
import com.soltetix.messenger.db.Provider

class TextReceivedHandler (
	private val manager: AirMsgManager
): (String) -> Unit {
	override fun invoke(text: String) {
		App.logDebug("AirMsgManager.onTextReceived", "AIRMSG Received $text")
		val device = manager.connectedDevice
		// Text that arrives with no connected device is logged and dropped.
		if (device != null) {
			App.logDebug("AirMsgManager.onTextReceived", "AIRMSG Received from $device")
			// The device's 'address;name' string serves both as the message address and as the
			// thread lookup key.
			val threadNumber = Provider.getThreadId(manager.context, device.toString())
			ContentValues (10).apply {
				put("type", 1) //Received
				put("read", 0) //Not read yet
				put("address", device.toString())
				put("body", text)
				put("transport_type", 3)
			}.also {
				manager.context.contentResolver.insert(ContentUris.withAppendedId(Provider.threadUri, threadNumber), it).let { uri ->
					App.logDebug("AirMsgManager.onTextReceived", "AIRMSG Message saved as $uri")
					// A null insert result sends message id 0.
					manager.context.startService(
						Intent(manager.context, NotificationService::class.java)
							.setAction("com.soltetix.messenger.ACTION_NOTIFY_MESSAGE")
							.putExtra("com.soltetix.messenger.EXTRA_ID", uri?.lastPathSegment?.toLong() ?: 0L))
					LocalBroadcastManager.getInstance(manager.context).sendBroadcast(Intent("com.soltetix.messenger.ACTION_SMS_RECEIVED").putExtra("thread_id", threadNumber))
				}
			}
		}
	}
}
