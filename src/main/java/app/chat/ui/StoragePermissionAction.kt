/*
 * Action that, when the context is a ChatActivity and the holder has a pending attachment, stores
 * that attachment on the activity. It then asks for storage write permission, with a rationale
 * text and a ShareThumbnailAction for the same holder and message.
 */
package app.chat.ui

import android.Manifest
import android.content.Context
import app.messages.model.Message2
import app.ui3.requestPermission
import com.soltetix.messenger.chat.ChatActivity
import kotlin.jvm.internal.Lambda
import messenger.messenger.messenger.messenger.R

class StoragePermissionAction(
		private val context: Context,
		private val holder: MessageViewHolder,
		private val message: Message2
) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		// Any other context, or a holder with no pending attachment, makes this a no-op.
		val chatActivity = context as? ChatActivity
		if (chatActivity != null) {
			val attachment = holder.pendingAttachment
			if (attachment != null) {
				// Set before the request, so the activity holds the attachment while the
				// permission flow runs.
				chatActivity.pendingSaveMedia = attachment
				chatActivity.requestPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						2,
						chatActivity.getString(R.string.app_permissionRationale_storage) + " \uD83D\uDE18",
						ShareThumbnailAction(holder, message)
				)
			}
		}
	}
}
