/*
 * Shares a message through the system chooser, sending the body as text/plain when the message has
 * no media. For media, the holder's pending attachment is written to a file from ImageFileCreator
 * and shared through a FileProvider content URI. If the holder has no attachment yet, the parts
 * load asynchronously and ShareMessageAction2 takes over.
 */
package app.chat.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import app.messages.model.Message2
import app.ui2.ImageFileCreator
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import messenger.messenger.messenger.messenger.R

class ShareMessageAction3(private val message: Message2, private val holder: MessageViewHolder, private val context: Context) : () -> Unit {

    override fun invoke() {
        if (message.hasMedia()) {
            if (holder.pendingAttachment != null) {
                // The attachment's MIME type, for example image/jpeg, sets both the intent type
                // and the kind of file created below.
                val shareIntent = Intent(Intent.ACTION_SEND).setType(holder.pendingAttachment!!.mimeType)
                val data = holder.pendingAttachment!!.data

                val file = ImageFileCreator(context).createFileForMimeType(holder.pendingAttachment!!.mimeType)
                val output = BufferedOutputStream(FileOutputStream(file))
                // use closes the stream even if write throws. The file must be fully written
                // before its URI is handed out.
                output.use { output ->
                    output.write(data)
                    output.flush()
                }

                // The authority must match a provider declared in the manifest; otherwise
                // getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(context, "messenger.messenger.messenger.messenger.fileprovider", file)
                context.startActivity(Intent.createChooser(shareIntent.putExtra(Intent.EXTRA_STREAM, uri), context.getString(R.string.chat_message_share)))
            } else {
                message.loadPartsAsync(context, ShareMessageAction2(context))
            }
        } else {
            context.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, message.body),
                    context.getString(R.string.chat_message_share)
                ),
            )
        }
    }

}
