/*
 * Packages a showMessageMenu call as a no-argument function that uses the captured holder, message
 * and adapter when invoked.
 */
package app.chat.ui

import app.messages.model.Message2

class BindMessageAction(private val holder: MessageViewHolder,
                        private val message: Message2,
                        private val viewHolder: ChatMessageAdapter) : () -> Unit {

    override fun invoke() {
        MessageViewHolder.showMessageMenu(holder, message, viewHolder)
    }

}
