/*
 * Forwards one message to RecipientInputActivity. Text messages go as EXTRA_TEXT. Media messages
 * go as an EXTRA_STREAM URI, taken from the holder's pending attachment or, failing that, from
 * parts loaded asynchronously.
 */
package app.chat.ui

import android.content.Context
import android.content.Intent
import app.messages.model.Message2
import com.soltetix.messenger.chat.RecipientInputActivity
import kotlin.jvm.internal.Lambda

public class ShareMessageAction public constructor(public val message: Message2, public val composer: MessageViewHolder, public val context: Context) : Lambda<Unit>(0), () -> Unit {
	override public fun invoke() {
		run {
			if (message.hasMedia()) {
				val attachment = composer.pendingAttachment
				if (attachment != null) {
					context.startActivity(Intent(context, RecipientInputActivity::class.java).putExtra(Intent.EXTRA_STREAM, attachment.uri))
				}
				else {
					// Without a pending attachment the URI comes from loaded parts, so
					// ForwardAttachmentHandler starts the activity later.
					this.message.loadPartsAsync(context, ForwardAttachmentHandler(context))
				}
			}
			else {
				context.startActivity(Intent(context, RecipientInputActivity::class.java).putExtra(Intent.EXTRA_TEXT, this.message.body))
			}
		}
	}

}
