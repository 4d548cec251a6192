/*
 * Wraps MessageViewHolder.showMessageMenu as a Boolean callback that opens the message menu and
 * then always returns true.
 */
package app.chat.ui

import app.messages.model.Message2

internal class BooleanActionRunner(
    private val owner: MessageViewHolder,
    private val message: Message2,
    private val state: ChatMessageAdapter
) : () -> Boolean {

    override fun invoke(): Boolean {
        MessageViewHolder.showMessageMenu(owner, message, state)
        return true
    }
}
