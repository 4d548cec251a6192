/*
 * Asks the chat activity's messages fragment to refresh, passing 0L.
 */
package app.chat.ui;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMessagesFragment;

public final class ChatMessagesRefreshRunnable implements Runnable {
    public final ChatActivity f$0;

    public ChatMessagesRefreshRunnable(ChatActivity chatActivity) {
        this.f$0 = chatActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChatBaseActivity chatActivity = this.f$0;
        ChatMessagesFragment fragment = chatActivity.getMessagesFragment();
        // getMessagesFragment may return null, and this check turns that case into a no-op instead
        // of a crash.
        if (fragment != null) {
            fragment.refreshMessages(0L);
        }
    }
}
