/*
 * Opens MmsDetailActivity for one message, passing its id and the contact's number as extras.
 */
package app.chat.ui

import android.content.Intent
import app.messages.model.Message2
import com.soltetix.messenger.chat.MmsDetailActivity
import com.soltetix.messenger.utils.ConversationContactCache

class OpenMmsDetailAction(private val holder: MessageViewHolder,
                          private val message: Message2,
                          private val contact: ConversationContactCache.Contact) : () -> Unit {

    override fun invoke() {
        // The extra keys are full literal strings, and the receiving activity has to read exactly
        // the same keys.
        holder.itemView.context.startActivity(Intent(holder.itemView.context, MmsDetailActivity::class.java)
                .putExtra("com.soltetix.messenger.chat.MmsDetailActivity.MESSAGE_ID", message.messageId)
                .putExtra("com.soltetix.messenger.chat.MmsDetailActivity.EXTRA_NUMBER", contact.number))
    }

}
