/*
 * Loads the message's full parts on the calling thread and decodes the first part's bytes as UTF-8
 * text. It then opens MmsContactActivity with that text as the vCard extra. With no parts, nothing
 * happens.
 */
package app.chat.ui

import android.content.Intent
import app.messages.model.Message2
import com.soltetix.messenger.chat.MmsContactActivity

class OpenContactAction(private val message: Message2,
                        private val holder: MessageViewHolder) : () -> Unit {

    override fun invoke() {
        val context = holder.itemView.context
        // headersOnly = false loads the part data bytes, which the decode below needs.
        message.loadMmsParts(context, headersOnly = false)

        val contact = message.parts?.firstOrNull()
        contact?.let {
            holder.itemView.context.startActivity(
                Intent(holder.itemView.context, MmsContactActivity::class.java)
                    .putExtra(
                        "com.soltetix.messenger.chat.EXTRA_VCARD",
                        (contact.data as ByteArray).toString(Charsets.UTF_8)
                    )
            )
        }
    }

}
