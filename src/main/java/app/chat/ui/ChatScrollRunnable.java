package app.chat.ui;

import com.soltetix.messenger.chat.ChatActivity;

/**
 * Only calls updateBackground on the chat activity, the same as ChatRefreshRunnable.
 */
public final class ChatScrollRunnable implements Runnable {
    public final ChatActivity f$0;

    public ChatScrollRunnable(ChatActivity chatActivity) {
        this.f$0 = chatActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChatActivity chatActivity = this.f$0;
        chatActivity.updateBackground();
    }
}
