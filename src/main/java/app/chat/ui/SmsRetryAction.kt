/*
 * Resends a failed SMS in place. For SMS-transport messages, and only while the app is the default
 * SMS app, it writes status 32 to the stored row and starts a SendSmsTask pointed at the same
 * message id. In every other case the call does nothing.
 */
package app.chat.ui

import android.content.ContentUris
import android.content.ContentValues
import android.os.AsyncTask
import app.messages.model.Message2
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.SendSmsTask
import com.soltetix.messenger.db.Provider

internal class SmsRetryAction(
    private val message: Message2,
    private val status: MessageViewHolder
) : () -> Unit {

    override fun invoke() {
        if (message.transportType != 0) return

        // statusIconView must be non-null here, or the !! throws.
        val context = status.statusIconView!!.context
        val app = App.getApp(context)
        if (app.isDefaultSmsApp()) {
            val values = ContentValues(1)
            values.put("status", 32)
            status.itemView.context.contentResolver
                .update(
                    ContentUris.withAppendedId(Provider.contentUri, message.messageId),
                    values, null, null
                )

            // A null address or body is passed as an empty string.
            val sendSmsTask = SendSmsTask(
                status.itemView.context, message.threadId, message.address ?: "", message.body ?: "",
                message.subId
            )
            sendSmsTask.existingMessageId = message.messageId
            sendSmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
}
