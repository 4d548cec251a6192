package app.chat.ui;

import com.soltetix.messenger.chat.ChatActivity;

/**
 * Runs updateBackground on the chat activity when the runnable is executed.
 */
public final class ChatRefreshRunnable implements Runnable {
    public final ChatActivity f$0;

    public ChatRefreshRunnable(ChatActivity chatActivity) {
        this.f$0 = chatActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChatActivity chatActivity = this.f$0;
        chatActivity.updateBackground();
    }
}
