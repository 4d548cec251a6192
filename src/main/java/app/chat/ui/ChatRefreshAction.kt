package app.chat.ui

import com.soltetix.messenger.chat.ChatActivity
import kotlin.jvm.internal.Lambda

/**
 * No-argument callback that removes the shown extra view from the chat screen.
 */
public class ChatRefreshAction public constructor(public val activity: ChatActivity) : Lambda<Unit>(0), () -> Unit {
	override public fun invoke() {
		run {
			run {
				activity.removeExtraView()
			}
		}
	}

}
