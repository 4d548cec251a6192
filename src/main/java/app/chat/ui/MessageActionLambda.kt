/*
 * Action that asks MessageViewHolder to toggle the favourite state of one message in its holder.
 */
package app.chat.ui

import app.messages.model.Message2
import kotlin.jvm.internal.Lambda

class MessageActionLambda(
		private val holder: MessageViewHolder,
		private val message: Message2
) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		MessageViewHolder.toggleFavourite(holder, message)
	}
}
