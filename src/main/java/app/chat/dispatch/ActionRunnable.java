/*
 * Runs one of four deferred UI actions chosen by an integer kind, casting the stored target to the
 * activity or fragment type that kind expects. A target of the wrong type for its kind fails the
 * cast with a ClassCastException when run is called.
 */
package app.chat.dispatch;

import android.os.Handler;
import android.widget.EditText;

import app.chat.ui.DeliverTimeRunnable;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMessagesFragment;
import com.soltetix.messenger.chat.MmsDetailActivity;
import com.soltetix.messenger.telegram.CodeInputActivity;

import messenger.messenger.messenger.messenger.R;

/** Runs one of several deferred actions on the target, selected by kind. */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * The constructor takes the target first and the kind second, the reverse of the field order.
     */
    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int loaderId;
        int action = this.kind;
        Object target = this.target;
        switch (action) {
            case 1:
                ChatActivity chatActivity = (ChatActivity) target;
                loaderId = ChatActivity.NO_INDEX;
                // Falls back to -1 when the intent carries no sticker set extra.
                long longExtra = chatActivity.getIntent().getLongExtra("com.soltetix.messenger.chat.EXTRA_STICKER_SET_ID", -1);
                chatActivity.setPanelMode(3);
                // The no-argument Handler binds to the calling thread's Looper, so run must
                // execute on a thread that has one.
                new Handler().postDelayed(new DeliverTimeRunnable(chatActivity, longExtra), 100);
                return;
            case 2:
                ChatMessagesFragment chatMessagesFragment = (ChatMessagesFragment) target;
                chatMessagesFragment.scheduleScrollToBottom(0);
                return;
            case 3:
                MmsDetailActivity mmsDetailActivity = (MmsDetailActivity) target;
                loaderId = MmsDetailActivity.DEFAULT_VALUE;
                mmsDetailActivity.updatePlaybackProgress();
                return;
            // Every kind outside 1 to 3, including 0 and negative values, lands here.
            default:
                // Kind 0, negative kinds and any kind above 3 all expect a CodeInputActivity
                // target.
                CodeInputActivity codeInputActivity = (CodeInputActivity) target;
                ((EditText) codeInputActivity.findViewById(R.id.editText_code)).requestFocus();
                return;
        }
    }
}
