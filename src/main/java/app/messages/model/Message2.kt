/*
 * Represents one message row with its body, flags and optional media parts, and loads those parts
 * from a source chosen by transportType. The Cursor constructor maps a row to the fields.
 * loadMmsParts then fills the mutable body, mmsType and parts, and loadPartsAsync runs it off the
 * main thread. getPreviewText and findPhoneNumber derive display values from body and mmsType, so
 * their results depend on whether parts were loaded first. A headers-only load can run before a
 * full load, because it leaves parts null.
 */
package app.messages.model

import android.content.Context
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import app.wifidirect.AirMsgManager
import com.soltetix.messenger.App
import ezvcard.Ezvcard
import java.io.File
import java.util.Locale
import java.util.regex.Pattern
import messenger.messenger.messenger.messenger.R

/**
 * Built from a message row; transportType holds the "transport_type" column and decides in
 * loadMmsParts where media is loaded from.
 */
class Message2 (
    val messageId: Long,
    val threadId: Long,
    val address: String?,
    val date: Long,
    var body: String?,
    val transportType: Int,
    val type: Int = 0,
    val status: Int = 0,
    val serviceCenter: String? = null,
    val read: Boolean = true,
    val systemId: Long = 0,
    val favourite: Boolean = false,
    val subId: Int = -1,
    var mmsType: String? = null,
    var parts: List<Media2>? = null
) {

    /**
     * Holds one attachment fully in memory. Equality and hashing use mimeType and the byte
     * contents but not uri, so the same bytes read from two different uris compare equal.
     */
    class Media2(
            val mimeType: String,
            val data: ByteArray,
            val uri: Uri?
    ) {
        /**
         * Reads the whole file at once, and a missing file throws; loadMmsParts catches this for
         * transport types 3 and 4.
         */
        constructor(mimeType: String, file: File) : this(mimeType, file.readBytes(), Uri.fromFile(file))

        companion object {
            // Lowercases before comparing, so "Text/VCard" matches; a null mimeType gives false.
            fun isVcard(mimeType: String?): Boolean {
                return mimeType?.lowercase(Locale.ROOT) == "text/x-vcard" || mimeType?.lowercase(Locale.ROOT) == "text/vcard"
            }

            // These prefix checks keep the case, so "IMAGE/png" is not an image; null gives false.
            fun isImage(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("image/")

            fun isVideo(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("video/")

            fun isAudio(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("audio/")
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing javaClass rather than using "is" makes a subclass instance never equal a
            // Media2.
            if (other?.javaClass != javaClass) return false

            other as Media2

            if (mimeType != other.mimeType) return false
            // contentEquals compares the bytes one by one, not the array identity.
            if (!data.contentEquals(other.data)) return false

            return true
        }

        override fun hashCode(): Int {
            // Built from the same fields as equals, in content form, so equal objects hash alike.
            var result = data.contentHashCode()
            result = 31 * result + mimeType.hashCode()
            return result
        }

        /**
         * Prints every byte, so the string grows with the attachment size.
         */
        override fun toString(): String = "Media2(mimeType=$mimeType, data=${data.contentToString()}, uri=$uri)"
    }

    /**
     * Each column is looked up by name and given a default when absent, so cursors with different
     * projections work. read stays true unless a "read" column holds 0, favourite is true only for
     * a non-zero "favourite", subId defaults to -1, and serviceCenter comes from the "creator"
     * column.
     */
    constructor(c: Cursor) : this(
            messageId = if (c.getColumnIndex("_id") != -1) c.getLong(c.getColumnIndex("_id")) else 0L,
            threadId = if (c.getColumnIndex("thread_id") != -1) c.getLong(c.getColumnIndex("thread_id")) else 0L,
            address = if (c.getColumnIndex("address") != -1) c.getString(c.getColumnIndex("address")) else null,
            date = if (c.getColumnIndex("date") != -1) c.getLong(c.getColumnIndex("date")) else 0L,
            body = if (c.getColumnIndex("body") != -1) c.getString(c.getColumnIndex("body")) else null,
            transportType = if (c.getColumnIndex("transport_type") != -1) c.getInt(c.getColumnIndex("transport_type")) else 0,
            type = if (c.getColumnIndex("type") != -1) c.getInt(c.getColumnIndex("type")) else 0,
            status = if (c.getColumnIndex("status") != -1) c.getInt(c.getColumnIndex("status")) else 0,
            serviceCenter = if (c.getColumnIndex("creator") != -1) c.getString(c.getColumnIndex("creator")) else null,
            read = !(c.getColumnIndex("read") != -1 && c.getInt(c.getColumnIndex("read")) == 0),
            systemId = if (c.getColumnIndex("system_id") != -1) c.getLong(c.getColumnIndex("system_id")) else 0L,
            favourite = c.getColumnIndex("favourite") != -1 && c.getInt(c.getColumnIndex("favourite")) != 0,
            subId = if (c.getColumnIndex("sub_id") != -1) c.getInt(c.getColumnIndex("sub_id")) else -1,
            mmsType = if (c.getColumnIndex("mms_type") != -1) c.getString(c.getColumnIndex("mms_type")) else null
    )

    fun hasMedia(): Boolean {
        // Checks only mmsType, so it is true before any parts are loaded.
        return !mmsType.isNullOrEmpty()
    }

    /**
     * Returns a number only when every match has the same text. "call 555-1234 or 555-1234" gives
     * "555-1234", while "555-1234 or 555-9999" gives null, as does a body with no match.
     */
    fun findPhoneNumber(context: Context): String? {
        val buffer = body?.lowercase(Locale.ROOT) ?: return null
        val matcher = PHONE_NUMBER_PATTERN.matcher(buffer)
        if (matcher.find()) {
            val group = matcher.group()
            while (matcher.find()) {
                // There is another phone number in string
                if (matcher.group() != group) return null
            }
            return group
        }
        return null
    }

    /**
     * With headersOnly, only the body text and mmsType are filled in and parts stay null, so a
     * later full load still runs.
     */
    fun loadMmsParts(context: Context, headersOnly: Boolean) {
        // Types 0 and 2 load nothing. Type 1 falls through to the provider query, 3 and 4 read a
        // single local file, and any other value returns.
        when (transportType) {
            0, 2 -> return
            // Parts are read from the system MMS provider below
            1 -> {}
            3 -> {
                // A missing or unreadable file is ignored and leaves parts null, so the next call
                // tries again.
                if (parts == null && mmsType != null && !headersOnly) {
                    try {
                        val mediaFile = File(context.filesDir, AirMsgManager.mmsFileName(messageId))
                        parts = listOf(Media2(mmsType!!, mediaFile))
                    } catch (e: Exception) {
                        // Ignored
                    }
                }
                return
            }
            4 -> {
                if (parts == null && mmsType != null && !headersOnly) {
                    try {
                        // The file name comes from the message id, so id 42 reads "telegram42.mms"
                        // from filesDir, as the whole attachment of type mmsType.
                        val mediaFile = File(context.filesDir, "telegram${messageId}.mms")
                        parts = listOf(Media2(mmsType!!, mediaFile))
                    } catch (e: Exception) {
                        // Ignored
                    }
                }
                return
            }
            else -> return
        }
        // After a full load sets parts, later calls skip the query and leave body as it is.
        // Headers-only calls repeat the query each time, since they never set parts.
        if (this.parts != null) return
        val bodyBuilder = StringBuilder()
        val mediaList = ArrayList<Media2>()
        // Parts are selected by their message id "mid" matched against systemId, not messageId.
        val cursor = context.contentResolver.query(Uri.parse("content://mms/part"), null, "mid=$systemId", null, null)
        cursor?.use {
            while (it.moveToNext()) {
                val mimeType = it.getString(it.getColumnIndex("ct"))
                if (mimeType == "text/plain") {
                    var messageText = ""
                    // A text part with a stored file (_data set) is read through its part uri;
                    // otherwise the inline "text" column is used.
                    if (it.getString(it.getColumnIndex("_data")) != null) {
                        val partId = it.getString(it.getColumnIndex("_id"))
                        context.contentResolver.openInputStream(Uri.parse("content://mms/part/$partId"))?.use { stream ->
                            messageText = String(stream.readBytes(), Charsets.UTF_8)
                        }
                    } else {
                        messageText = it.getString(it.getColumnIndex("text"))
                    }
                    // Text parts are joined with newlines, so two parts "hi" and "there" give
                    // "hi\nthere".
                    if (bodyBuilder.isNotEmpty()) bodyBuilder.append("\n")
                    bodyBuilder.append(messageText)
                } else if (mimeType != "application/smil") {
                    // Only the first media part sets mmsType, and only when the row gave none, so
                    // later parts never change the preview type.
                    if (this.mmsType == null) this.mmsType = mimeType
                    val partId = it.getString(it.getColumnIndex("_id"))
                    val uri = Uri.parse("content://mms/part/$partId")
                    when {
                        // vCards are read even in headers-only mode, so the contact's formatted
                        // name can be added to body for the preview.
                        Media2.isVcard(mimeType) -> {
                            context.contentResolver.openInputStream(uri)?.use { stream ->
                                val vcardBytes = stream.readBytes()
                                val media = Media2(mimeType, vcardBytes, uri)
                                mediaList.add(media)
                                val vcard = Ezvcard.parse(String(media.data, Charsets.UTF_8)).first()
                                val name = vcard?.formattedName?.value
                                if (name != null) {
                                    if (bodyBuilder.isNotEmpty()) bodyBuilder.append("\n")
                                    bodyBuilder.append(name)
                                }
                            }
                        }
                        // In headers-only mode, images and videos fail this case and also miss the
                        // later ones, so they are skipped without logging.
                        !headersOnly && (Media2.isImage(mimeType) || Media2.isVideo(mimeType)) -> {
                            context.contentResolver.openInputStream(uri)?.use { stream ->
                                val media = Media2(mimeType, stream.readBytes(), uri)
                                mediaList.add(media)
                            }
                        }
                        // Audio always adds its duration to body as mm:ss, even in headers-only
                        // mode.
                        Media2.isAudio(mimeType) -> {
                            val retriever = MediaMetadataRetriever()
                            try {
                                retriever.setDataSource(context, uri)
                                val metaDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                // A missing or non-numeric duration becomes 0 and shows as
                                // "00:00".
                                val duration = metaDuration?.toLongOrNull() ?: 0L
                                // For 125000 ms, 125000/60000 = 2 gives "02" and 125000/1000 % 60
                                // = 5 gives "05", so "02:05" is appended.
                                bodyBuilder.append((duration / 60000).toString().padStart(2, '0'))
                                bodyBuilder.append(":")
                                bodyBuilder.append((duration / 1000 % 60).toString().padStart(2, '0'))
                            } catch (e: Exception) {
                                App.logException("Message.loadMmsParts", e)
                            } finally {
                                // Releasing in finally frees the retriever even when setDataSource
                                // or extraction throws.
                                retriever.release()
                            }
                            // Moves to the next cursor row, so the audio bytes are not read in
                            // headers-only mode.
                            if (headersOnly) continue
                            context.contentResolver.openInputStream(uri)?.use { stream ->
                                val media = Media2(mimeType, stream.readBytes(), uri)
                                mediaList.add(media)
                            }
                        }
                        else -> if (!headersOnly) App.log("Message.loadMmsParts", "Unsupported MMS part content type: $mimeType")
                    }
                }
            }
        }
        // For type 1 the row's body is replaced by the text built from the parts, which is "" when
        // no text, vCard name or audio part exists.
        body = bodyBuilder.toString()
        // Leaving parts null in headers-only mode lets a later full load pass the check above.
        if (!headersOnly) parts = mediaList
    }

    /**
     * If parts are already loaded, the callback runs at once and null is returned. Otherwise the
     * callback runs on the main thread after the load, and the pool executor lets several loads
     * run at the same time.
     */
    fun loadPartsAsync(context: Context, callback: (Message2) -> Unit): AsyncTask<Unit, Unit, Unit>? {
        // Parts are already loaded, so the callback runs at once on the calling thread.
        if (parts != null) {
            callback(this)
            return null
        }
        return (object : AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit?) {
                loadMmsParts(context, false)
            }

            override fun onPostExecute(result: Unit?) {
                // this@Message2 passes the message itself, not the task, to the callback.
                callback(this@Message2)
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * The vCard preview shows body, which holds the contact name only after loadMmsParts. Any
     * media type other than audio or video gets the camera emoji, and the map links are matched
     * ignoring case.
     */
    fun getPreviewText(context: Context): String {
        // The check order sets the preview: vCard, then other media, then map links, then plain
        // text. A null body gives "".
        return if (hasMedia() && Media2.isVcard(mmsType)) "\uD83D\uDE4B $body"
        else if (hasMedia()) context.getString(R.string.app_mms, if (Media2.isAudio(mmsType)) "\uD83D\uDCE2" else if (Media2.isVideo(mmsType)) "\uD83C\uDFAC" else "\uD83D\uDCF8")
        else if (body?.contains("https://www.google.com/maps/", true) == true || body?.contains("https://maps.google.com/", true) == true) "\uD83D\uDDFA\uFE0F $body"
        else body ?: ""
    }

    companion object {
        /**
         * Matches at least four characters that start and end with a digit, such as "12 34" or
         * "555-1234"; "123" does not match.
         */
        val PHONE_NUMBER_PATTERN = Pattern.compile("[0-9][0-9 -]{2,}[0-9]")
    }
}
