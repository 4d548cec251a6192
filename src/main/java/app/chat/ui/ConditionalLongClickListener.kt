package app.chat.ui

import android.view.View
import app.messages.model.Message2

/**
 * Runs the action of a long press on a part of a row; the action tells whether it consumed it.
 */
class ConditionalLongClickListener(private val adapter: ChatMessageAdapter, private val message: Message2?, private val action: () -> Boolean) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean = action()
}
