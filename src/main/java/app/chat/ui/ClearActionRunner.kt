/*
 * Binds one holder and message into a no-argument callback that calls
 * MessageViewHolder.toggleFavourite.
 */
package app.chat.ui

import app.messages.model.Message2

internal class ClearActionRunner(
    private val owner: MessageViewHolder,
    private val message: Message2
) : () -> Unit {

    override fun invoke() {
        MessageViewHolder.toggleFavourite(owner, message)
    }
}
