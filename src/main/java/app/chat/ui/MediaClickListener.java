/*
 * Opens MediaActivity for the current chat's thread from the chat menu. It resets the panel to
 * mode 0, then starts the activity through the fragment with threadId as the "thread_id" extra.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMenuFragment;
import com.soltetix.messenger.chat.MediaActivity;

public final class MediaClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final ChatMenuFragment fragment;

    public MediaClickListener(ChatActivity chatActivity, ChatMenuFragment chatMenuFragment) {
        this.activity = chatActivity;
        this.fragment = chatMenuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChatActivity chatActivity = this.activity;
        ChatMenuFragment menuFragment = this.fragment;
        chatActivity.setPanelMode(0);
        // The activity supplies the Intent's context, while the fragment starts it.
        menuFragment.startActivity(new Intent(chatActivity, MediaActivity.class).putExtra("thread_id", chatActivity.threadId));
    }
}
