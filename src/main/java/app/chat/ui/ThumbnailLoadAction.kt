/*
 * Action that runs ChatViewHolder.DeleteMessageTask for the given view on the thread pool, passing
 * the activity's current thread id.
 */
package app.chat.ui

import android.os.AsyncTask
import android.view.View
import app.ui.ChatViewHolder
import com.soltetix.messenger.chat.ChatActivity
import kotlin.jvm.internal.Lambda

class ThumbnailLoadAction(
		private val view: View,
		private val activity: ChatActivity
) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		ChatViewHolder.DeleteMessageTask(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				activity.threadId)
	}
}
