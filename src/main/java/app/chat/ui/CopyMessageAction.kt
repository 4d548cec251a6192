/*
 * Action that copies a message's body to the clipboard as plain text under the label "message",
 * then shows a short confirmation toast.
 */
package app.chat.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import app.messages.model.Message2
import kotlin.jvm.internal.Lambda
import messenger.messenger.messenger.messenger.R

class CopyMessageAction(
		private val context: Context,
		private val message: Message2
) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		// A null body is passed to the clip as it is; the method does not check it.
		clipboardManager.setPrimaryClip(ClipData.newPlainText("message", message.body))
		Toast.makeText(context, R.string.chat_message_copyText_confirmation, Toast.LENGTH_SHORT).show()
	}
}
