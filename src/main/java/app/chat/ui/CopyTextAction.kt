package app.chat.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import messenger.messenger.messenger.messenger.R

/**
 * Copies the given text (the code found in a message) to the clipboard, then confirms with a toast.
 */
class CopyTextAction(private val context: Context, private val text: String) : () -> Unit {
    override fun invoke() {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("otp", text))
        Toast.makeText(context, R.string.chat_message_copyText_confirmation, Toast.LENGTH_SHORT).show()
    }
}
