/*
 * Toggles blocking for the current chat's address. It resets the chat panel, flips the stored
 * block flag, refreshes the menu's block button, and confirms a new block with a long toast.
 */
package app.chat.ui;

import android.view.View;
import android.widget.Toast;

import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMenuFragment;

import messenger.messenger.messenger.messenger.R;

public final class ChatBlockClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final App app;
    public final ChatMenuFragment menu;

    public ChatBlockClickListener(ChatActivity chatActivity, App app, ChatMenuFragment chatMenuFragment) {
        this.activity = chatActivity;
        this.app = app;
        this.menu = chatMenuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChatActivity chatActivity = this.activity;
        App app = this.app;
        ChatMenuFragment fragment = this.menu;
        // The mute, media and ringtone listeners make the same panel-mode call before they act.
        chatActivity.setPanelMode(0);
        // Reads the current flag and writes its negation, so each click flips it once. For
        // example, two quick clicks block and then unblock.
        app.getPrefs().setChatBlocked(chatActivity.address, !app.getPrefs().isChatBlocked(chatActivity.address));
        // Runs after the write, so the button reflects the new state.
        fragment.updateBlockButton(chatActivity);
        // The stored state is read back. The long toast confirms only a
        // new block, never an unblock.
        if (app.getPrefs().isChatBlocked(chatActivity.address)) {
            Toast.makeText(chatActivity, R.string.chat_blockedConfirm, Toast.LENGTH_LONG).show();
        }
    }
}
