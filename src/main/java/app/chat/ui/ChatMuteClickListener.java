/*
 * Toggles mute for the current chat. It resets the chat panel, computes the opposite of the stored
 * muted state, writes it directly under the SharedPreferences key "chatMuted" plus the address,
 * and refreshes the menu's mute button.
 */
package app.chat.ui;

import android.view.View;

import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMenuFragment;

import app.ui3.AppPreferences;

public final class ChatMuteClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final App app;
    public final ChatMenuFragment menu;

    public ChatMuteClickListener(ChatActivity chatActivity, App app, ChatMenuFragment chatMenuFragment) {
        this.activity = chatActivity;
        this.app = app;
        this.menu = chatMenuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChatActivity chatActivity = this.activity;
        App app = this.app;
        ChatMenuFragment fragment = this.menu;
        chatActivity.setPanelMode(0);
        AppPreferences prefs = app.getPrefs();
        String number = chatActivity.address;
        // Holds the new state, not the current one.
        boolean muted = !app.getPrefs().isChatMuted(chatActivity.address);
        // Unmuting removes the key instead of storing false, while muting stores true. For address
        // "123" the key is "chatMuted123".
        if (!muted) {
            prefs.prefs.edit().remove("chatMuted" + number).apply();
        } else {
            prefs.prefs.edit().putBoolean("chatMuted" + number, muted).apply();
        }
        // Called after apply(), so the button reflects the new value.
        fragment.updateMuteButton(chatActivity);
    }
}
