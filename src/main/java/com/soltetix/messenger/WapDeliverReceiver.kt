package com.soltetix.messenger

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.AsyncTask
import android.os.Binder
import android.os.Build
import android.os.PowerManager
import android.provider.Telephony
import android.telephony.SmsManager
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.messages.model.Message2
import com.google.android.mms.MmsException
import com.google.android.mms.pdu_alt.DeliveryInd
import com.google.android.mms.pdu_alt.NotificationInd
import com.google.android.mms.pdu_alt.PduHeaders
import com.google.android.mms.pdu_alt.PduParser
import com.google.android.mms.pdu_alt.PduPersister
import com.google.android.mms.pdu_alt.ReadOrigInd
import com.google.android.mms.pdu_alt.RetrieveConf
import com.google.android.mms.util_alt.SqliteWrapper
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.db.SyncService
import java.io.File
import java.util.UUID

class WapDeliverReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		// Work starts only for WAP_PUSH_DELIVER on Lollipop and later, and only for the MMS MIME
		// type. Any other intent returns before a wake lock is taken or goAsync is called.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && intent.action == Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION) {
			if (intent.type != "application/vnd.wap.mms-message") return
			val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
			val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.packageName + ":MMS")
			// The 60000 ms timeout releases the lock on its own if no task releases it first.
			wakeLock.acquire(60000)
			// goAsync keeps the broadcast alive until ReceiveMmsTask.onPostExecute calls finish.
			// The task runs on the shared thread pool, so it does not queue behind other
			// AsyncTasks on the serial executor.
			ReceiveMmsTask(context, goAsync(), wakeLock).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent)
		}
	}

	/**
	 * Parses the pushed PDU, then either records a delivery report or stores a notification and
	 * starts the download. wakeLock is set to null once the lock is handed to the download's
	 * result receiver, so the finally block here no longer releases it.
	 */
	class ReceiveMmsTask(val context: Context, val pendingResult: PendingResult, var wakeLock: PowerManager.WakeLock?) : AsyncTask<Intent, Unit, Unit>() {
		/**
		 * Looks up the thread of a sent request (m_type SEND_REQ) with the given m_id. It returns
		 * -1 when the cursor is null or no row matches, and only the first row is read.
		 */
		fun findThreadId(messageId: String): Long {
			var messageThreadId = -1L
			SqliteWrapper.query(context, context.contentResolver, Telephony.Mms.CONTENT_URI, arrayOf(Telephony.BaseMmsColumns.THREAD_ID), "m_id=? AND m_type=" + PduHeaders.MESSAGE_TYPE_SEND_REQ, arrayOf(messageId), null)?.use { cursor -> if (cursor.moveToNext()) messageThreadId = cursor.getLong(0) }
			return messageThreadId
		}

		/**
		 * Reads column 0, the content location, of the row at uri. It returns null if the cursor
		 * is null or has no row.
		 */
		fun getContentLocation(uri: Uri): String? {
			var contentLocation: String? = null
			SqliteWrapper.query(context, context.contentResolver, uri, arrayOf(Telephony.Mms.CONTENT_LOCATION, "locked"), null, null, null)?.use { cursor ->
				if (cursor.moveToNext()) contentLocation = cursor.getString(0)
			}
			return contentLocation
		}

		/**
		 * Returns the _ID of the first MMS row of any message type whose message ID equals
		 * messageId, or null when there is none.
		 */
		fun findMessageId(messageId: String): Long? {
			var messageID: Long? = null
			SqliteWrapper.query(
				context, context.contentResolver, Telephony.Mms.CONTENT_URI,
				arrayOf(Telephony.BaseMmsColumns._ID),
				Telephony.Mms.MESSAGE_ID + " = ?",
				arrayOf(messageId), null
			)?.use { c ->
				if (c.moveToFirst()) {
					val columnIndex = c.getColumnIndex(Telephony.BaseMmsColumns._ID)
					messageID = c.getLong(columnIndex)
				}
			}
			return messageID
		}

		/**
		 * True when any MMS row already has this content location, which is how a repeated
		 * notification for the same message is detected.
		 */
		fun isDuplicateMessage(locationUrl: String): Boolean {
			var result = false
			SqliteWrapper.query(
				context, context.contentResolver, Telephony.Mms.CONTENT_URI,
				arrayOf(Telephony.BaseMmsColumns._ID),
				Telephony.Mms.CONTENT_LOCATION + " = ?",
				arrayOf(locationUrl), null
			)?.use { c -> result = c.count > 0 }
			return result
		}

		@Suppress("REDUNDANT_ELSE_IN_WHEN")
		override fun doInBackground(vararg params: Intent) {
			val intent = params[0]
			val data = intent.getByteArrayExtra("data")

			val pdu = PduParser(data, true).parse()
			if (pdu == null) {
				App.logDebug("WapDeliverReceiver.ReceiveMms.doInBackground", "Invalid PUSH data")
				return
			}

			val p = PduPersister.getPduPersister(context)
			try {
				when (pdu.messageType) {
					PduHeaders.MESSAGE_TYPE_DELIVERY_IND, PduHeaders.MESSAGE_TYPE_READ_ORIG_IND -> {
						// Both report types carry the ID of the original sent message as bytes,
						// which are decoded here as UTF-8.
						val envId = if (pdu.messageType == PduHeaders.MESSAGE_TYPE_DELIVERY_IND) (pdu as DeliveryInd).messageId else (pdu as ReadOrigInd).messageId
						val messageId = String(envId, Charsets.UTF_8)
						val messageThreadId = findThreadId(messageId)
						// Only a sent message known to the Telephony provider gets a delivery status
						if (messageThreadId != -1L && pdu is DeliveryInd) {
							// Only a DeliveryInd with STATUS_RETRIEVED changes anything. Read
							// reports and other statuses fall through untouched.
							if (pdu.status == PduHeaders.STATUS_RETRIEVED) {
								val messageId = findMessageId(messageId)
								if (messageId != null) {
									// Maps the Telephony row ID to the app's own message through
									// Provider, then writes status 2048 on that app row.
									val message = Provider.findMessageBySystemId(context, 1, messageId)
									if (message != null) {
										val values = ContentValues(1)
										values.put("status", 2048)
										context.contentResolver.update(ContentUris.withAppendedId(Provider.contentUri, message.messageId), values, null, null)
									}
								}
							}
						}
					}
					PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND -> {
						val nInd = pdu as NotificationInd
						var contentLocation: String? = null
						// When the notification has no location, contentLocation stays null, so
						// the duplicate check is skipped and the notification is still persisted.
						if (nInd.contentLocation != null) {
							contentLocation = String(nInd.contentLocation, Charsets.UTF_8)
						}
						// If we already have a message with the same
						// content location skip downloading
						if (contentLocation != null && isDuplicateMessage(contentLocation)) {
							App.logDebug("WapDeliverReceiver.ReceiveMms.doInBackground", "Skip downloading duplicate message: " + String(nInd.contentLocation, Charsets.UTF_8))
						} else {
							// Store the notification inbox
							val uri = p.persist(pdu, Telephony.Mms.Inbox.CONTENT_URI, false, false, null, -1)
							contentLocation = getContentLocation(uri) ?: contentLocation
							if (contentLocation != null) {
								// The wake lock is handed over to the receiver of the download result
								val wakeLock = wakeLock!!
								this.wakeLock = null
								// A random UUID makes the action unique to each download, so each
								// result broadcast reaches only the receiver registered for it.
								val action = "com.soltetix.messenger.WapDeliverReceiver." + UUID.randomUUID()
								val br = WakeLockReceiver(wakeLock)
								// From API 33 a runtime receiver needs an export flag. The
								// application context is used so the registration outlives this
								// task.
								if (Build.VERSION.SDK_INT >= 33) context.applicationContext.registerReceiver(br, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED) else context.applicationContext.registerReceiver(br, IntentFilter(action))
								val extension = ".dat"

								// The download goes to a new random file under files/images, and
								// the directory is created if absent. Because extension already
								// starts with a dot, the name is UUID plus ".dat".
								val sacDir: File = File(context.filesDir, "images")
								if (!sacDir.exists()) sacDir.mkdirs()
								val filename = UUID.randomUUID().toString() + (if (!extension.startsWith(".")) "." + extension else extension)

								val sacFile = File(sacDir, filename)
								// The platform writes the downloaded PDU through this content URI,
								// which is why write permission on it is granted before the
								// download call.
								val fileUri = FileProvider.getUriForFile(context, "messenger.messenger.messenger.messenger.fileprovider", sacFile)
								val intent = Intent(action)
									.putExtra("filePath", sacFile.path)
									.putExtra("locationUrl", contentLocation)
									.putExtra("triggerPush", true)
									.putExtra("notificationIndUri", uri)
								// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent.
								// The extras carry the file path and location that
								// StoreDownloadedMmsTask reads back.
								val operation = PendingIntent.getBroadcast(
									context,
									0, intent,
									PendingIntent.FLAG_CANCEL_CURRENT or App.flagImmutable
								)
								context.grantUriPermission("messenger.messenger.messenger.messenger.fileprovider", fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
								// The result arrives later as the broadcast built above. This task
								// then ends and finishes the receiver without waiting for it.
								SmsManager.getDefault().downloadMultimediaMessage(context, contentLocation, fileUri, null, operation)
							} else {
								// Reached only when no location is known, so the lock was not
								// handed off and the finally block releases it after the catch
								// logs this.
								throw MmsException("Couldn't find MMS content location")
							}
						}
					}
					else -> App.logDebug("WapDeliverReceiver.ReceiveMms.doInBackground", "Received unrecognized PDU type=" + pdu.messageType)
				}

			} catch (e: MmsException) {
				App.logError("WapDeliverReceiver.ReceiveMms.doInBackground", e)
			} catch (e: RuntimeException) {
				App.logError("WapDeliverReceiver.ReceiveMms.doInBackground", e)
			} finally {
				// The lock is released only while this task still owns it, that is, when no
				// download was started.
				if (wakeLock?.isHeld == true) {
					wakeLock?.release()
				}
			}
			App.logDebug("WapDeliverReceiver.ReceiveMms.doInBackground", "PUSH Intent processed.")
		}

		/**
		 * Runs on the main thread after doInBackground returns, ending the goAsync window.
		 */
		override fun onPostExecute(result: Unit) {
			pendingResult.finish()
		}
	}

	/**
	 * Reads the downloaded file named in the result intent and stores the retrieved message. On
	 * the main thread it then sends the acknowledgement, the notification and the local broadcast,
	 * and releases the wake lock it was given.
	 */
	class StoreDownloadedMmsTask(
		val context: Context,
		val wakeLock: PowerManager.WakeLock
	) : AsyncTask<Intent, Unit, Message2?>() {
		/**
		 * Set only after the message is stored. onPostExecute starts the acknowledgement task only
		 * when it is non-null.
		 */
		var transactionId: ByteArray? = null
		/**
		 * Finds the first MMS row with this location, then its pending-messages row. The error
		 * type is set only when exactly one pending row exists, and nothing happens if either
		 * lookup finds nothing.
		 */
		fun updateErrorType(locationUrl: String, errorType: Int) {
			var msgId: Long? = null
			SqliteWrapper.query(
				context,
				context.contentResolver,
				Telephony.Mms.CONTENT_URI,
				arrayOf(Telephony.BaseMmsColumns._ID),
				Telephony.Mms.CONTENT_LOCATION + " = ?",
				arrayOf(locationUrl),
				null
			)?.use { c -> if (c.moveToFirst()) msgId = c.getLong(c.getColumnIndex(Telephony.BaseMmsColumns._ID)) }
			if (msgId == null) return
			val msgId2 = msgId!!
			val uri = Telephony.MmsSms.PendingMessages.CONTENT_URI.buildUpon()
				.appendQueryParameter("protocol", "mms")
				.appendQueryParameter("message", msgId2.toString())
				.build()

			SqliteWrapper.query(context, context.contentResolver, uri, null, null, null, null)?.use { c ->
				if (c.count == 1 && c.moveToFirst()) {
					val values = ContentValues()
					values.put(Telephony.MmsSms.PendingMessages.ERROR_TYPE, errorType)

					val key = c.getLong(c.getColumnIndexOrThrow(Telephony.MmsSms.PendingMessages._ID))
					// The key is read from the cursor as a Long, so the concatenated where clause
					// contains only digits.
					val where = Telephony.MmsSms.PendingMessages._ID + '=' + key
					SqliteWrapper.update(context, context.contentResolver, Telephony.MmsSms.PendingMessages.CONTENT_URI, values, where, null)
				}
			}
		}

		override fun doInBackground(vararg params: Intent): Message2? {
			val intent = params[0]
			val sacFile = intent.getStringExtra("filePath")
			// The file is deleted in every case. A missing file counts as an empty body.
			val f1 = File(sacFile)
			var body = ByteArray(0)
			if (f1.exists()) {
				body = f1.readBytes()
			}
			f1.delete()
			val locationUrl = intent.getStringExtra("locationUrl")
			if (body.isEmpty()) {
				// Nothing was downloaded: mark the notification as failed
				val values = ContentValues(1)
				// Only rows that are notifications with this location are updated. transactionId
				// stays null, so no acknowledgement follows.
				values.put(Telephony.Mms.RETRIEVE_STATUS, 255)
				SqliteWrapper.update(
					context,
					context.contentResolver,
					Telephony.Mms.CONTENT_URI,
					values,
					Telephony.Mms.MESSAGE_TYPE + "=?" +
							" AND " + Telephony.Mms.CONTENT_LOCATION + " =?",
					arrayOf(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND.toString(), locationUrl)
				)
				return null
			}
			// Calling identity is cleared for the provider work and restored in finally on every
			// path, including the early returns.
			val identity = Binder.clearCallingIdentity()
			try {
				// Parse M-Retrieve.conf
				val pdu = PduParser(body, true).parse()
				// Anything other than M-Retrieve.conf, including a null parse, records error type
				// 12 and returns before the notification row is deleted.
				if (pdu !is RetrieveConf) {
					App.logDebug("WapDeliverReceiver.StoreDownloadedMms.doInBackground", "invalid parsed PDU")
					updateErrorType(locationUrl ?: "", 12)
					return null
				}

				val pduPersister = PduPersister.getPduPersister(context)
				// Store M-Retrieve.conf into Inbox
				val uri = pduPersister.persist(
					pdu,
					Telephony.Mms.Inbox.CONTENT_URI,
					true,
					false,
					null,
					-1
				)

				if (uri == null) {
					App.logDebug("WapDeliverReceiver.StoreDownloadedMms.doInBackground", "can not persist message")
					return null
				}
				// Use local time instead of PDU time
				val values = ContentValues()
				// MMS dates are stored in seconds, so for example 12345678 ms becomes 12345.
				values.put(Telephony.Mms.DATE, System.currentTimeMillis() / 1000L)
				values.put(Telephony.Mms.READ, 0)
				values.put(Telephony.Mms.SEEN, 0)
				// A count other than 1 is only logged, and processing continues.
				if (SqliteWrapper.update(context, context.contentResolver, uri, values, null, null) != 1) {
					App.logDebug("WapDeliverReceiver.StoreDownloadedMms.doInBackground", "can not update message")
				}
				// Delete M-Notification.ind
				SqliteWrapper.delete(
					context,
					context.contentResolver,
					Telephony.Mms.CONTENT_URI,
					Telephony.Mms.MESSAGE_TYPE + "=?" +
							" AND " + Telephony.Mms.CONTENT_LOCATION + " =?",
					arrayOf(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND.toString(), locationUrl)
				)
				// Kept to acknowledge the download to the Proxy-Relay
				transactionId = pdu.transactionId

				// threadId stays 0 when the query finds no row, and that 0 is still passed to
				// syncThread.
				var threadId = 0L
				context.contentResolver.query(uri, arrayOf(Telephony.Mms.THREAD_ID), null, null, null)?.use { cursor -> if (cursor.moveToNext()) threadId = cursor.getLong(0) }
				SyncService.syncThread(context, threadId)

				// The last path segment of the inserted URI is the row ID, and 0 is used if it is
				// absent. For a blocked sender the app's row is deleted and null is returned,
				// which suppresses the notification. transactionId is already set, so the download
				// is still acknowledged.
				val message = Provider.findMessageBySystemId(context, 1, uri.lastPathSegment?.toLong() ?: 0)
				if (message != null && App.getApp(context).prefs.isChatBlocked(message.address ?: "")) {
					App.logDebug("WapDeliverReceiver.StoreDownloadedMms.doInBackground", "Deleting MMS received from blocked number " + message.address)
					context.contentResolver.delete(ContentUris.withAppendedId(Provider.contentUri, message.messageId), null, null)
					return null
				}
				return message
			} catch (e: MmsException) {
				App.logError("WapDeliverReceiver.StoreDownloadedMms.doInBackground", e)
			} catch (e: SQLiteException) {
				App.logError("WapDeliverReceiver.StoreDownloadedMms.doInBackground", e)
			} catch (e: RuntimeException) {
				App.logError("WapDeliverReceiver.StoreDownloadedMms.doInBackground", e)
			} finally {
				Binder.restoreCallingIdentity(identity)
			}
			// Reached only after one of the catches above.
			return null
		}

		override fun onPostExecute(result: Message2?) {
			// The transaction ID goes to WapNotifyRespTask, which runs separately on the thread
			// pool.
			if (transactionId != null) {
				WapNotifyRespTask(context, transactionId!!).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
			}
			// Only a stored message from a sender who is not blocked increments statsReceived,
			// starts NotificationService with its ID and broadcasts its thread locally.
			if (result != null) {
				App.logEvent(context, App.AnalyticsEvent.MmsReceived)
				App.getApp(context).prefs.apply { statsReceived += 1 }
				context.startService(
					Intent(context, NotificationService::class.java)
						.setAction("com.soltetix.messenger.ACTION_NOTIFY_MESSAGE")
						.putExtra("com.soltetix.messenger.EXTRA_ID", result.messageId)
				)
				LocalBroadcastManager.getInstance(context).sendBroadcast(
					Intent("com.soltetix.messenger.ACTION_MMS_RECEIVED")
						.putExtra("thread_id", result.threadId)
				)
			}
			// Released whatever the outcome, since this task owns the lock handed over with the
			// download.
			if (wakeLock.isHeld) wakeLock.release()
		}
	}
}
