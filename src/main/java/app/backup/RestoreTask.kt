/*
 * Restores messages from a Drive backup in one blocking call. It streams the file into a cache
 * copy while hashing it and checks the MD5 against the checksum Drive reports. It then wipes the
 * app provider and the SMS/MMS tables named in owner.backupTransports, and replays each JSON
 * message through owner.restoreMessage. Progress, the final result or an error is posted to
 * handler, so progressCallback runs on the handler's thread. A partial wake lock is held for the
 * whole run, and the cache file is removed in the finally block.
 */
package app.backup

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.PowerManager
import android.provider.Telephony
import android.util.JsonReader
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.soltetix.messenger.App
import com.soltetix.messenger.db.Provider
import kotlin.jvm.internal.Ref.IntRef
import app.ui3.ApiLevel
import java.io.FileOutputStream
import java.io.FileReader
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.Callable

/**
 * Downloads a backup file from Drive, verifies its MD5 checksum and restores the messages it contains.
 */
class RestoreTask(val owner: DriveBackupHelper, val driveFile: File, val progressCallback: (Int, Exception?) -> Unit, val handler: Handler, val drive: Drive) : Callable<Boolean> {

    override fun call(): Boolean {
        val outputFile = java.io.File(owner.context.cacheDir, "smsrestore.json")
        // The wake lock keeps the CPU awake through a possibly long download and import; it is
        // released in finally even on error.
        val wakeLock = (owner.context.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sms:backup")
        wakeLock.acquire()
        try {
            FileOutputStream(outputFile).use { output ->
                drive.files().get(driveFile.id).executeMediaAsInputStream().use { input ->
                    val digest = MessageDigest.getInstance("MD5")
                    val buffer = ByteArray(1024 * 8)
                    var length: Int
                    // One IntRef is passed to every posted download task, so the tasks share a
                    // mutable counter rather than each getting a fixed number.
                    val downloaded = IntRef()
                    while (input.read(buffer).also { length = it } > 0) {
                        output.write(buffer, 0, length)
                        digest.update(buffer, 0, length)
                        downloaded.element += length
                        handler.post(ProgressDownloadTask(progressCallback, downloaded, driveFile))
                    }
                    // The hex string is left-padded to 32 digits, because BigInteger drops leading
                    // zeros. A digest whose first byte is 0x0f gives 31 digits, and %32s plus
                    // replace restores the leading 0. A mismatch throws into the catch below
                    // before anything is deleted.
                    if (driveFile.md5Checksum != String.format("%32s", BigInteger(1, digest.digest()).toString(16)).replace(' ', '0')) {
                        throw Exception("Failed to download backup file (checksum invalid)")
                    }
                }
            }
            handler.post(ProgressReportTask(progressCallback, 25))

            // Deleting only starts after the checksum has matched, so a corrupt download leaves
            // existing messages untouched.
            owner.context.contentResolver.delete(Provider.contentUri, null, null)

            // clear existing messages of the transports being restored (0 = SMS, 1 = MMS)
            for (x in owner.backupTransports) {
                // Transport values other than 0 and 1 clear nothing.
                when (x) {
                    0 -> owner.context.contentResolver.delete(Telephony.Sms.CONTENT_URI, null, null)
                    1 -> owner.context.contentResolver.delete(Telephony.Mms.CONTENT_URI, null, null)
                }
            }
            JsonReader(FileReader(outputFile)).use { reader ->
                reader.beginObject()
                val totalCount = IntRef()
                val currentCount = IntRef()
                val importedAddresses = LinkedHashMap<String, Long>()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // "count<transport>" entries hold the number of messages of that transport
                    if (name.startsWith("count")) {
                        // For "count1" the substring is "1"; a non-numeric suffix throws
                        // NumberFormatException and aborts the restore.
                        val transport = name.substring(5).toInt()
                        // The total is weighted per transport. If the weights were 1 and 3, then
                        // count0=10 and count1=5 give 25. Progress divides by whatever total has
                        // been read so far.
                        totalCount.element = totalCount.element + reader.nextInt() * owner.transportWeight(transport)
                        continue
                    }
                    val transport = name.toIntOrNull()
                    // Non-numeric keys, and MMS arrays on devices before API 21, are skipped
                    // whole.
                    if (transport == null || transport == 1 && !ApiLevel.isApi21OrLater) {
                        reader.skipValue()
                        continue
                    }
                    reader.beginArray()
                    while (reader.hasNext()) {
                        reader.beginObject()
                        // restoreMessage must consume every field of the object, or endObject will
                        // throw.
                        owner.restoreMessage(reader, importedAddresses)
                        reader.endObject()
                        currentCount.element = currentCount.element + owner.transportWeight(transport)
                        handler.post(ProgressImportTask(progressCallback, currentCount, totalCount))
                    }
                    reader.endArray()
                }
                reader.endObject()
            }
            owner.context.contentResolver.delete(Uri.parse("content://sms/conversations/-1"), null, null)
            // The notifications let observers of the thread list and unread counts reload after
            // the bulk changes.
            owner.context.contentResolver.notifyChange(Provider.threadsUri, null)
            owner.context.contentResolver.notifyChange(Provider.getUnreadUri(Provider.threadsUri), null)
            // This returns whether the report was queued on the handler, not whether the import
            // succeeded; the catch branch returns the same way.
            return handler.post(ProgressReportTask(progressCallback, 100))
        } catch (e: Exception) {
            App.logError("BackupHelper.restore", e)
            return handler.post(ProgressErrorTask(progressCallback, e))
        } finally {
            if (outputFile.exists()) {
                outputFile.delete()
            }
            wakeLock.release()
        }
    }

}
