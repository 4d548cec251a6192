package app.chat.ui

import android.view.View
import app.messages.model.Message2

/**
 * A long press on a row starts the selection with this message.
 */
class MessageLongClickListener(private val adapter: ChatMessageAdapter, private val message: Message2) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean = adapter.selectMessage(message)
}
