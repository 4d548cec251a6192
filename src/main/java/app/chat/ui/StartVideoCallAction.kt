/*
 * Starts a video call through the activity's chat menu fragment, and does nothing when that
 * fragment is null.
 */
package app.chat.ui

import com.soltetix.messenger.chat.ChatActivity

class StartVideoCallAction(private val activity: ChatActivity) : () -> Unit {

    override fun invoke() {
        val chatMenu = activity.chatMenuFragment
        chatMenu?.startVideoCall()
    }

}
