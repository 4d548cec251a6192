/*
 * Backs up the provider's messages as one JSON file in the Drive app-data folder, and restores
 * them one message at a time. Construction takes the last signed-in Google account and builds a
 * Drive client only if that account granted the app-data scope, so isLoggedIn and backup depend on
 * what init found. backup counts rows per transport, streams each transport through
 * exportTransport into a cache file while reporting weighted progress, then uploads the file.
 * restoreMessage reverses this for a single message object read by the caller, re-inserting the
 * row and, for transports 1 and 3, its media.
 */
package app.backup

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.PowerManager
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import app.wifidirect.AirMsgManager
import app.messages.model.Message2 as Message
import app.ui3.ApiLevel
import app.upload.UploadProgressListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.mms.pdu_alt.PduHeaders
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.soltetix.messenger.App
import com.soltetix.messenger.db.Provider
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.ArrayList
import java.util.Date
import com.google.api.services.drive.model.File as DriveFile

class DriveBackupHelper(context: Context) {
	companion object {
		/** Root URL of the Drive API the client calls; a test points it at a stand-in server. */
		@JvmField
		var rootUrl: String = Drive.DEFAULT_ROOT_URL
	}

	/**
	 * Keeping the application context means the helper does not hold on to the caller that created
	 * it.
	 */
	val context: Context = context.applicationContext

	var account: GoogleSignInAccount? =
		GoogleSignIn.getLastSignedInAccount(this.context)
	var drive: Drive? = null

	init {
		val lastSignedInAccount = account
		// If granted scopes were removed, pretend we are not signed in
		if (lastSignedInAccount != null &&
			!lastSignedInAccount.grantedScopes.contains(Scope(DriveScopes.DRIVE_APPDATA))
		) {
			// Clearing the account leaves drive null, so isLoggedIn is false and backup returns
			// its not-logged-in error.
			account = null
		}
		// Initialize drive client if signed in
		account?.let { account ->
			// Create API client
			val credential = GoogleAccountCredential.usingOAuth2(
				this.context,
				listOf(DriveScopes.DRIVE_APPDATA)
			)
			credential.setSelectedAccount(account.account)
			// Create Drive client
			drive = Drive.Builder(
				AndroidHttp.newCompatibleTransport(),
				GsonFactory(),
				credential
			).setRootUrl(rootUrl).setApplicationName("messagesLauncher").build()
		}
	}

	@Suppress("WeakerAccess")
	fun backup(callback: (Int) -> Unit) : Exception? {
		// Without a Drive client nothing is written, and the failure is returned as an exception,
		// the same way errors inside the try are.
		val drive = drive ?: return Exception("Not logged in")

		val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
		// A partial wake lock keeps the CPU running through the whole export and upload; the outer
		// finally releases it on every return path.
		val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sms:backup")
		wl.acquire()

		try {
			try {
				val file = File(context.cacheDir, "smsbackup.json")
				FileOutputStream(file).use { outputStream ->
					val writer = JsonWriter(OutputStreamWriter(outputStream, "utf-8"))
					writer.beginObject()
					// Weighted number of messages, used to scale the progress
					var total = 0
					App.logDebug("BackupHelper.backup", "Counting messages to backup")
					for (transport in backupTransports) {
						// Transport 1 is skipped below API 21 in both loops, so both its count key
						// and its array are absent there.
						if (transport == 1 && !ApiLevel.isApi21OrLater)
							continue
						val count = countMessages(transport)
						// Example: 10 rows of transport 0, 2 of transport 1 and 5 of transport 3
						// give total 10*1 + 2*20 + 5*2 = 60.
						total += transportWeight(transport) * count
						// Counts are written first as count0, count1 and count3 keys, ahead of the
						// per-transport arrays.
						writer.name("count$transport").value(count)
					}
					var progress = 0
					for (transport in backupTransports) {
						if (transport == 1 && !ApiLevel.isApi21OrLater)
							continue
						App.logDebug("BackupHelper.backup", "Backing up $transport")
						exportTransport(writer, transport) {
							progress += transportWeight(transport)
							// Export maps onto 0..75: after each row the sum grows by that row's
							// weight, so with the total of 60 above the last row reports 60*75/60
							// = 75. This line runs only when a row is exported.
							callback(progress * 75 / total)
						}
					}
					// 75 is reported explicitly so the upload stage starts from it even when no
					// row was exported; 100 follows only after execute returns.
					callback(75)
					writer.endObject()
					writer.flush()
				}
				// Upload file to Google Drive
				App.logDebug("BackupHelper.backup", "Uploading backup to Drive")
				// The file goes into the hidden appDataFolder and is tagged with the backup time
				// as an app property.
				val fileMetadata = DriveFile()
					.setParents(listOf("appDataFolder"))
					.setMimeType("application/json")
					.setName("smsbackup.json")
					.setAppProperties(
						mapOf(
							"dateTime" to App.fileTimestampFormat.format(Date())
						)
					)
				val uploadRequest = drive.files()
					.create(fileMetadata, FileContent("application/json", file))
				uploadRequest.mediaHttpUploader.setProgressListener(
					UploadProgressListener(callback)
				)
				// execute blocks until the upload finishes or throws; any exception lands in the
				// catch, which logs it and returns it.
				uploadRequest.execute()
				// Delete file
				file.delete()
				callback(100)
				App.logDebug("BackupHelper.backup", "Backup complete")
				return null
			} catch (e: Exception) {
				App.logError("BackupHelper.backup", e)
				return e
			}
		} finally {
			wl.release()
		}
	}

	/**
	 * Writes one transport as a JSON array named by its number. Each row becomes an object mapping
	 * column names to string values, minus the ignored columns, with a media array where it
	 * applies. progress runs once per row and the row count is returned; a null cursor gives an
	 * empty array and 0.
	 */
	fun exportTransport(
		writer: JsonWriter, transport: Int, progress: () -> Unit
	) : Int {
		// Left out of the export; on restore thread_id is looked up again from the address.
		val ignoredColumns = listOf("_id", "system_id", "thread_id", "creator", "sub_id")
		writer.name(transport.toString()).beginArray()
		var messageCount = 0
		context.contentResolver.query(
			Provider.contentUri,
			null,
			"transport_type=$transport",
			null,
			null
		)?.use { cursor ->
			while (cursor.moveToNext()) {
				writer.beginObject()
				for (i in 0 until cursor.columnCount) {
					if (cursor.getColumnName(i) !in ignoredColumns)
						writer.name(cursor.getColumnName(i))
							.value(cursor.getString(i))
				}
				val message = Message(cursor)
				// && binds tighter than ||: media is embedded for every transport-1 row, and for
				// transport-3 rows only when it has media.
				if (transport == 1 || transport == 3 && message.hasMedia()) {
					// Parts are loaded before writing so message.parts is filled; each part
					// becomes {mime, data}, with data Base64-encoded without line breaks.
					message.loadMmsParts(context, false)
					writer.name("media").beginArray()
					message.parts?.forEach { media ->
						writer.beginObject().name("mime").value(media.mimeType)
							.name("data").value(
								Base64.encodeToString(media.data, Base64.NO_WRAP)
							).endObject()
					}
					writer.endArray()
				}
				writer.endObject()
				messageCount++
				progress()
			}
		}
		writer.endArray()
		App.logDebug("BackupHelper.backupType",
			"Exported $messageCount messages for transport $transport")
		return messageCount
	}

	/**
	 * Returns the row count for one transport, or 0 when the query gives no cursor or no row.
	 */
	fun countMessages(transport: Int) =
		context.contentResolver.query(
			Provider.contentUri,
			arrayOf("COUNT(*) AS _count"),
			"transport_type=$transport",
			null,
			null
		)?.use { cursor ->
			if (cursor.moveToNext())
				cursor.getInt(0)
			else
				0
		} ?: 0

	fun isLoggedIn(): Boolean {
		return drive != null
	}

	/**
	 * Reads the fields of one message object that the caller has already opened with beginObject
	 * and will close itself. addresses caches address-to-thread-id results across calls, so each
	 * address is looked up once.
	 */
	fun restoreMessage(reader: JsonReader, addresses: MutableMap<String, Long>) {
		// Read values
		val values = ContentValues()
		val media = ArrayList<Message.Media2>()
		while (reader.hasNext()) {
			val name = reader.nextName()
			if (name == "media") {
				reader.beginArray()
				while (reader.hasNext()) {
					reader.beginObject()
					var mime: String? = null
					var data: ByteArray? = null
					while (reader.hasNext()) {
						val mediaName = reader.nextName()
						if (mediaName == "mime")
							mime = reader.nextString()
						else if (mediaName == "data")
							data = Base64.decode(reader.nextString(), Base64.DEFAULT)
					}
					// Media entries missing either mime or data are dropped.
					if (mime != null && data != null) {
						media += Message.Media2(mime, data, Uri.EMPTY)
					}
					reader.endObject()
				}
				reader.endArray()
			} else {
				// JSON nulls are stored as null values; every other value is read as a string,
				// matching how exportTransport wrote them.
				val value = if (reader.peek() == JsonToken.NULL) {
					reader.nextNull()
					null
				} else
					reader.nextString()
				values.put(name, value)
			}
		}
		// A message without transport_type is skipped, as is any transport-1 message below API 21.
		val transport = values.getAsInteger("transport_type") ?:
			return
		if (!(transport == 1 && !ApiLevel.isApi21OrLater)) {
			val address = values.getAsString("address")
	
			// Get thread id
			if (address != null && transport != 3 &&
				address !in addresses
			) {
				// Looks up the thread id for an address not seen before; if the lookup gives no
				// cursor or no row, the whole message is skipped.
				context.contentResolver.query(
					Uri.withAppendedPath(Provider.threadIdUri, address),
					null,
					null,
					null,
					null
				)?.use { cursor ->
					if (cursor.moveToNext()) {
						addresses[address] = cursor.getLong(0)
					} else
						return
				} ?: return
			}
			// Uses the cached id; for transport 3 or a null address no lookup happens here, so
			// this may be null.
			values.put("thread_id", addresses[address])
	
			// Insert into db
			val uri = context.contentResolver.insert(
					Uri.withAppendedPath(Provider.contentUri, "restore"), values
			)
			if (uri == null) {
				App.logDebug("BackupHelper.restoreMessage", "Failed to save in provider")
				return
			}
			var message : Message? = null
			// The inserted row is read back so the Message carries the ids the provider assigned,
			// which the media steps below need.
			context.contentResolver.query(
					uri,
					null,
					null,
					null,
					null
			)?.use { cursor ->
				if (cursor.moveToNext()) {
					message = Message(cursor)
				}
			}
	
			// A message without media is done once its row is inserted.
			if (message == null || media.isEmpty())
				return
	
			when (transport) {
				1 -> {
					// Recreate the MMS address and parts
					val recipientValues = ContentValues()
					recipientValues.put("address", message!!.address)
					recipientValues.put("charset", "106")
					// Type 1 gets a FROM address row; any other type gets a TO row.
					recipientValues.put(
						"type",
						if (message!!.type == 1)
							PduHeaders.FROM
						else
							PduHeaders.TO
					)
					context.contentResolver.insert(
						Uri.parse("content://mms/" + message!!.systemId + "/addr"),
						recipientValues
					)
	
					for (mediaEntry in media) {
						val values = ContentValues()
						values.put("mid", message!!.address)
						values.put("ct", mediaEntry.mimeType)
						values.put("cid", "<" + System.currentTimeMillis() + ">")
	
						// A part whose row cannot be created is skipped; otherwise its bytes are
						// written through the returned part uri.
						val uri = context.contentResolver.insert(
							Uri.parse("content://mms/" + message!!.systemId + "/part"),
							values
						) ?: continue
						context.contentResolver.openOutputStream(uri)?.use { os ->
							os.write(mediaEntry.data)
						}
					}
				}
				3 -> {
					// Store the media as a file
					val file = File(context.filesDir, AirMsgManager.mmsFileName(message!!.messageId))
					// Only the first media entry is kept for transport 3, written to a file named
					// from the message id.
					file.writeBytes(media.first().data)
				}
			}
		}
	}

	/**
	 * Per-row progress weight: a transport-1 row counts 20, a transport-3 row counts 2, and any
	 * other row counts 1.
	 */
	fun transportWeight(transport: Int) : Int = when (transport) {
		1 ->
			20
		3 ->
			2
		else -> 1
	}

	/**
	 * Order of export; backup walks it twice, so the count keys and the arrays appear in the same
	 * order.
	 */
	val backupTransports = listOf(0, 1, 3)
}
