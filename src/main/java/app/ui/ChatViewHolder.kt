/*
 * Binds one conversation row from the thread's last Message2 and the thread's contact in the app's
 * ConversationContactCache. When there is no contact, the name and photo fall back to the address
 * and a default avatar. DeleteMessageTask deletes whole threads through the provider off the main
 * thread, then hides the given view if any row was removed.
 */
package app.ui

import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.messages.model.Message2
import com.soltetix.messenger.App
import com.soltetix.messenger.db.Provider
import messenger.messenger.messenger.messenger.R

/**
 * One conversation of the list: the contact (or the address), the last message and its date, bold while unread.
 * itemId keeps the time of the last accepted tap (ThrottledMessageClickListener).
 */
class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField
    var itemId: Long = 0

    fun bind(message: Message2) {
        val context = itemView.context
        val contact = App.getApp(context).getConversationContactCache().getContact(message.threadId)
        val name = itemView.findViewById<TextView>(R.id.textView_name)
        // An empty contact name counts as missing, so the raw address is shown instead.
        name.text = contact?.name?.takeIf { it.isNotEmpty() } ?: message.address
        val text = itemView.findViewById<TextView>(R.id.textView_message)
        text.text = message.getPreviewText(context)
        // The style is always set, even to NORMAL, because a recycled holder would otherwise keep
        // the bold of an earlier unread row.
        val style = if (message.read) Typeface.NORMAL else Typeface.BOLD
        name.setTypeface(null, style)
        text.setTypeface(null, style)
        itemView.findViewById<TextView>(R.id.textView_date).text =
                DateUtils.getRelativeTimeSpanString(message.date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        val avatar = itemView.findViewById<ImageView>(R.id.imageView_avatar)
        if (contact?.photoUri != null) avatar.setImageURI(Uri.parse(contact.photoUri)) else avatar.setImageResource(R.drawable.avatar_small)
        // A new listener on each bind ties the tap to the message now shown, not to one the
        // recycled holder showed earlier.
        itemView.setOnClickListener(ThrottledMessageClickListener(this, context, message))
    }

    /** Deletes the messages of the thread it is run with, then takes the row's view away. */
    class DeleteMessageTask(private val view: View) : AsyncTask<Long, Unit, Int>() {
        override fun doInBackground(vararg threadIds: Long?): Int {
            var count = 0
            for (threadId in threadIds) {
                // Null ids are skipped. The rows deleted for each thread are summed, so threads
                // holding 3 and 2 messages give 5.
                if (threadId != null) count += view.context.contentResolver.delete(Uri.withAppendedPath(Provider.contentUri, "thread/$threadId"), null, null)
            }
            return count
        }

        override fun onPostExecute(result: Int) {
            // A result of 0, such as for threads that were already empty, leaves the view shown.
            if (result > 0) view.visibility = View.GONE
        }
    }
}
