/*
 * Builds a contact bitmap in the background, then asks the launcher to pin a home-screen shortcut
 * that opens the chat. The shortcut uses the given intent, the contact's name as its label and the
 * bitmap as its icon. A toast confirms the request only when the pin request counts as made.
 */
package app.chat.ui

import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import app.ui2.ContactCursorHelper
import com.soltetix.messenger.chat.ChatActivity
import messenger.messenger.messenger.messenger.R

class ShortcutCreateTask(
		private val activity: ChatActivity,
		private val intent: Intent,
		private val anchorView: View
) : AsyncTask<Unit?, Unit?, Bitmap>() {
	override fun doInBackground(vararg params: Unit?): Bitmap {
		// Runs on a worker thread and reads the contact and address from the activity; 64 is
		// passed as the bitmap size argument.
		return ContactCursorHelper.createContactBitmap(
				activity,
				activity.contact.name,
				activity.address,
				activity.contact.photoUri,
				64
		)
	}

	override fun onPostExecute(result: Bitmap) {
		val bitmap = result
		// The id is "chat" plus the chat address, so one chat always maps to the same shortcut id.
		val result = ShortcutInfoCompat.Builder(activity, "chat" + activity.address).run {
			setIntents(arrayOf(intent))
			setShortLabel(activity.contact.name)
			setIcon(IconCompat.createWithBitmap(bitmap))

			build()
		}

		// From Android O, the platform ShortcutManager reports whether the pin request was
		// accepted.
		val pinned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			activity.getSystemService(ShortcutManager::class.java).requestPinShortcut(result.toShortcutInfo(), null)
		} else {
			// Below O, the compat library is used; when pinning is supported, the request counts
			// as made without checking its result.
			if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
				false
			} else {
				ShortcutManagerCompat.requestPinShortcut(activity, result, null)
				true
			}
		}

		if (pinned) {
			Toast.makeText(anchorView.context, R.string.chat_shortcut_created, Toast.LENGTH_SHORT).show()
		}
	}
}
