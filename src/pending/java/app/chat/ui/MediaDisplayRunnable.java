/*
 * Shows one media item of a message by calling displayMedia on the chat activity with the item
 * captured at construction, so the display happens whenever the runnable executes.
 */
package app.chat.ui;

import app.messages.model.Message2;

public final class MediaDisplayRunnable implements Runnable {
    public final ChatBaseActivity f$0;
    public final Message2.Media2 f$1;

    public MediaDisplayRunnable(ChatBaseActivity chatBaseActivity, Message2.Media2 media2) {
        this.f$0 = chatBaseActivity;
        this.f$1 = media2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChatBaseActivity chatBaseActivity = this.f$0;
        Message2.Media2 media2 = this.f$1;
        chatBaseActivity.displayMedia(media2);
    }
}
