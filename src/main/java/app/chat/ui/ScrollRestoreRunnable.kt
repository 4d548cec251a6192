/*
 * Runnable that acts on the target its type selects. Type 0 treats the target as a ChatActivity
 * and sets its panel mode. Any other type treats it as a ChatMessagesFragment and restores the
 * fragment's saved list scroll. A target of the wrong class makes the cast throw.
 */
package app.chat.ui

import androidx.recyclerview.widget.LinearLayoutManager
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.chat.ChatMessagesFragment
import com.soltetix.messenger.utils.LeftSwipeRecyclerView
import messenger.messenger.messenger.messenger.R

class ScrollRestoreRunnable(private val target: Any, private val type: Int) : Runnable {
	override fun run() {
		when (type) {
			0 -> {
				val activity = target as ChatActivity
				activity.setPanelMode(5)
			}
			else -> {
				val fragment = target as ChatMessagesFragment
				// Returns early when the fragment is leaving or has no view, because the steps
				// below dereference its view with !!.
				if (fragment.isRemoving || fragment.activity == null || fragment.isDetached || !fragment.isAdded
						|| fragment.view == null) {
					return
				}

				App.log(
						"ChatMessagesFragment.restoreScrollRunnable",
						"Restoring scroll to ${fragment.lastScrollPosition}/${fragment.lastScrollOffset}"
				)
				// A position of -1 means jump to the last row, so 50 rows scroll to index 49.
				// Otherwise the saved offset is measured from the bottom of the list: in a 1200 px
				// list, an offset of 300 puts the row 900 px from the top.
				if (fragment.lastScrollPosition == -1) {
					val cursor = fragment.adapter.cursor
					if (cursor != null) {
						// If the adapter has no cursor, nothing scrolls.
						fragment.view!!.findViewById<LeftSwipeRecyclerView>(R.id.recyclerView).scrollToPosition(cursor.count - 1)
					}
				} else {
					(fragment.view!!.findViewById<LeftSwipeRecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
							fragment.lastScrollPosition,
							fragment.view!!.findViewById<LeftSwipeRecyclerView>(R.id.recyclerView).height - fragment.lastScrollOffset
					)
				}
			}
		}
	}
}
