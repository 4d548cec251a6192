/*
 * Packages a single panel-mode change as a Runnable so it can run later, reaching the chat
 * activity only through its ChatHost type.
 */
package app.wifidirect;

import com.soltetix.messenger.airmsg.AirMsgChatActivity;

import app.ui3.ChatHost;

/**
 * Closes the activity's input panel (panel mode 0).
 */
public final class ChatScrollRunnable implements Runnable {

    public final AirMsgChatActivity activity;

    public ChatScrollRunnable(AirMsgChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ChatHost host = this.activity;
        host.setPanelMode(0);
    }
}
