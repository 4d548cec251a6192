package app.wifidirect;

import com.soltetix.messenger.airmsg.AirMsgChatActivity;

import app.ui3.ChatHost;

/**
 * Scrolls the chat list of the activity back to position 0.
 */
public final class ChatScrollRunnable implements Runnable {

    public final AirMsgChatActivity activity;

    public ChatScrollRunnable(AirMsgChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ChatHost host = this.activity;
        int i = AirMsgChatActivity.NO_ID;
        host.scrollToPosition(0);
    }
}
