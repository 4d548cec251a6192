/*
 * Shares a message's first part through the system chooser. It writes the part's bytes to a new
 * file created for its MIME type, exposes that file through the app's FileProvider authority and
 * sends the content URI as the stream extra. A message without parts is ignored.
 */
package app.chat.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import app.messages.model.Message2
import app.ui2.ImageFileCreator
import kotlin.collections.firstOrNull
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import messenger.messenger.messenger.messenger.R

class ShareMessageAction2(private val context: Context) : (Message2) -> Unit {
    override fun invoke(message: Message2) {
        val media = message.parts?.let { it.firstOrNull() } ?: return
        val intent = Intent("android.intent.action.SEND").setType(media.mimeType)
        val imageFile = ImageFileCreator(context).createFileForMimeType(media.mimeType)
        BufferedOutputStream(FileOutputStream(imageFile)).use {
            it.write(media.data)
            it.flush()
        }
        val uri = FileProvider.getUriForFile(context, "messenger.messenger.messenger.messenger.fileprovider", imageFile)
        context.startActivity(Intent.createChooser(intent.putExtra("android.intent.extra.STREAM", uri), context.getString(R.string.chat_message_share)))
    }
}
