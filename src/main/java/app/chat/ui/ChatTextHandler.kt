/*
 * Single-argument callback that casts its argument to String and sends it through the chat
 * activity.
 */
package app.chat.ui

import com.soltetix.messenger.chat.ChatActivity
import kotlin.jvm.internal.Lambda

public class ChatTextHandler public constructor(public val activity: ChatActivity) : Lambda<Unit>(1), (Any?) -> Unit {
	override public fun invoke(text: Any?) {
		val text = text as String;run {
			activity.sendText(text)
		}
	}

}
