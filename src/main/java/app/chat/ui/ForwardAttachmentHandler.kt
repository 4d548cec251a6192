/*
 * Receives a message whose parts have been loaded and opens RecipientInputActivity with the first
 * part's URI as EXTRA_STREAM. Nothing starts when the parts are null or empty, or when the first
 * part has no URI.
 */
package app.chat.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.messages.model.Message2
import com.soltetix.messenger.chat.RecipientInputActivity
import kotlin.jvm.internal.Lambda

public class ForwardAttachmentHandler public constructor(public val context: Context) : Lambda<Unit>(1), (Any?) -> Unit {
	override public fun invoke(message: Any?) {
		val message = message as Message2;run {
			val uri: Uri? = message.parts?.let{
				it.firstOrNull()?.uri
			}
						if(uri != null) {
				context.startActivity(Intent(context, RecipientInputActivity::class.java).putExtra(Intent.EXTRA_STREAM, uri))
			}
		}
	}

}
