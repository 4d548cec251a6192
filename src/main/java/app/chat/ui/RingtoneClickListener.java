/*
 * Opens per-chat ringtone settings. It resets the panel to mode 0 and starts
 * SettingsRingtoneActivity through the menu fragment, passing the chat's address as the
 * phone-number extra.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMenuFragment;
import com.soltetix.messenger.main.SettingsRingtoneActivity;

public final class RingtoneClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    /**
     * Stored as Object but assigned only from the constructor's ChatMenuFragment parameter, so the
     * cast in onClick always succeeds.
     */
    public final Object fragment;

    public RingtoneClickListener(ChatActivity chatActivity, ChatMenuFragment chatMenuFragment) {
        this.activity = chatActivity;
        this.fragment = chatMenuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        ChatActivity chatActivity = this.activity;
        ChatMenuFragment menuFragment = (ChatMenuFragment) this.fragment;
        chatActivity.setPanelMode(0);
        // The clicked view's context is used to build the Intent.
        menuFragment.startActivity(new Intent(v.getContext(), SettingsRingtoneActivity.class).putExtra("com.soltetix.messenger.main.SettingsRingtoneActivity.EXTRA_PHONE_NUMBER", chatActivity.address));
    }
}
