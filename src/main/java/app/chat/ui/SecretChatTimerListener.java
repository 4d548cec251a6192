/*
 * Handles a choice in the secret-chat timer dialog. The chosen item index becomes a deletion delay
 * in seconds, which is stored in the secret-chat preferences before the dialog closes.
 */
package app.chat.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.secretchat.SecretChat;

public final class SecretChatTimerListener implements DialogInterface.OnClickListener {
    public final ChatActivity f$0;

    public SecretChatTimerListener(ChatActivity chatActivity) {
        this.f$0 = chatActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ChatActivity chatActivity = this.f$0;
        SecretChat secretChat = chatActivity.getApp().getSecretChat();
        // Item 0 deletes after 10 seconds, item 2 after 60, any other after 30
        int seconds = i != 0 ? i != 2 ? 30 : 60 : 10;
        SharedPreferences prefs = secretChat.prefs;
        // Each link of the editor chain is null-checked, so a missing preferences object skips the
        // save but the dialog still closes.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The delay is stored under secretChat_deleteInSeconds; for example, item 1 stores
                // 30.
                SharedPreferences.Editor editor1 = editor.putInt("secretChat_deleteInSeconds", seconds);
                if (editor1 != null) {
                    editor1.apply();
                }
            }
        }
        // Dismissal is outside the checks, so it happens whether or not the value was saved.
        dialogInterface.dismiss();
    }
}
