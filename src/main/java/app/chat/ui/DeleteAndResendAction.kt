package app.chat.ui

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import app.messages.model.Message2
import com.soltetix.messenger.DelayedSendService
import com.soltetix.messenger.db.Provider

/**
 * Sends a scheduled message now: its date becomes the current time, and DelayedSendService,
 * which sends every due scheduled message, deletes the row and sends it again.
 */
class DeleteAndResendAction(private val context: Context, private val message: Message2) : () -> Unit {
    override fun invoke() {
        val values = ContentValues(1)
        values.put("date", System.currentTimeMillis())
        context.contentResolver.update(ContentUris.withAppendedId(Provider.contentUri, message.messageId), values, null, null)
        context.startService(Intent(context, DelayedSendService::class.java))
    }
}
