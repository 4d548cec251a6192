/*
 * Wraps a call that opens the message menu for one item in a zero-argument function that always
 * returns true.
 */
package app.chat.ui

import app.messages.model.Message2 as Message
import kotlin.jvm.internal.Lambda

class FavouritesRefreshAction(val helper: MessageViewHolder, val item: Message, val adapter: ChatMessageAdapter) : Lambda<Boolean>(0), Function0<Boolean> {

    override fun invoke(): Boolean {
        MessageViewHolder.showMessageMenu(helper, item, adapter)
        return true
    }
}
