/*
 * Action that starts a SaveImageTask for the holder's row view on the thread pool, passing the
 * message's first MMS part, or null when there is none.
 */
package app.chat.ui

import android.os.AsyncTask
import app.messages.model.Message2
import kotlin.jvm.internal.Lambda

class ShareThumbnailAction(
		private val holder: MessageViewHolder,
		private val message: Message2
) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		MessageViewHolder.SaveImageTask(holder.itemView)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message.parts?.firstOrNull())
	}
}
