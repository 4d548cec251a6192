package com.soltetix.messenger.chat

import androidx.appcompat.app.AlertDialog

/**
 * An emoji picked in the say-hello dialog closes the dialog, then goes out as a text message.
 */
class EmojiSelectedHandler(val dialog: AlertDialog, val activity: ChatActivity) : (String) -> Unit {
    override fun invoke(emoji: String) {
        dialog.dismiss()
        activity.sendText(emoji)
    }
}
