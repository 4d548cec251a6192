package app.chat.ui

import android.app.Activity
import app.messages.model.Message2

/**
 * Deletes one message: a screen that handles deletion gets it, otherwise it is deleted directly
 * (the menu offers this only to the default SMS app).
 */
class PresenterCallAction(private val adapter: ChatMessageAdapter?, private val message: Message2) : () -> Unit {
    override fun invoke() {
        val context = adapter?.context ?: return
        if (context is MessageViewHolder.DeleteCallback) {
            context.onDelete(listOf(message.messageId), false)
        } else if (context is Activity) {
            MessageViewHolder.MessageDeleter().confirmDelete(context, listOf(message.messageId), false, 9)
        }
    }
}
