/*
 * Send-button handler for the chat input. It reads the message field and, only when the field
 * holds at least one character, asks the hosting chat activity to send the fragment's message
 * text.
 */
package app.chat.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.soltetix.messenger.chat.ChatInputFragment;
import com.soltetix.messenger.utils.ImeEditText;

import messenger.messenger.messenger.messenger.R;

public final class SendMessageClickListener implements View.OnClickListener {
    public final ChatInputFragment f$0;
    public final FragmentActivity f$1;

    public SendMessageClickListener(ChatInputFragment chatInputFragment, FragmentActivity fragmentActivity) {
        this.f$0 = chatInputFragment;
        this.f$1 = fragmentActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChatInputFragment fragment = this.f$0;
        FragmentActivity activity = this.f$1;
        View rootView = fragment.getView();
        CharSequence text = ((ImeEditText) (rootView == null ? null : rootView.findViewById(R.id.editText_message))).getText();
        // An empty field sends nothing. The text that is sent comes from getMessageText, not from
        // the field value checked here.
        if (text != null && text.length() > 0) {
            ChatBaseActivity chatBaseActivity;
            // Hosts that are not a ChatBaseActivity ignore the click.
            if (activity instanceof ChatBaseActivity) {
                chatBaseActivity = (ChatBaseActivity) activity;
            } else {
                chatBaseActivity = null;
            }
            if (chatBaseActivity != null) {
                chatBaseActivity.sendText(fragment.getMessageText(), null);
            }
        }
    }
}
