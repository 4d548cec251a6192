package app.chat.ui

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import app.messages.model.Message2
import app.ui2.ScheduleDialog
import com.soltetix.messenger.DelayedSendService
import com.soltetix.messenger.db.Provider

/**
 * Edits the time of a scheduled message. A time that has already passed on confirmation is
 * ignored; otherwise the row gets the new date and DelayedSendService sets its alarm again.
 */
class ShowDatePickerAction(private val holder: MessageViewHolder, private val message: Message2) : () -> Unit {
    override fun invoke() {
        val context = holder.itemView.context
        val dialog = ScheduleDialog(context, message.address ?: "")
        dialog.datePicker.minDate = System.currentTimeMillis()
        dialog.setDateTime(message.date)
        dialog.show {
            if (it >= System.currentTimeMillis()) {
                val values = ContentValues(1)
                values.put("date", it)
                context.contentResolver.update(ContentUris.withAppendedId(Provider.contentUri, message.messageId), values, null, null)
                context.startService(Intent(context, DelayedSendService::class.java))
            }
        }
    }
}
