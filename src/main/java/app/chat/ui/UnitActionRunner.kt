/*
 * Turns MessageViewHolder.showMessageMenu into a no-argument callback for one holder, message and
 * adapter.
 */
package app.chat.ui

import app.messages.model.Message2

internal class UnitActionRunner(
    private val owner: MessageViewHolder,
    private val message: Message2,
    private val state: ChatMessageAdapter
) : () -> Unit {

    override fun invoke() {
        MessageViewHolder.showMessageMenu(owner, message, state)
    }
}
