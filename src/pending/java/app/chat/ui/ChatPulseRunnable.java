/*
 * Deferred pulse for the chat's pulse view. It resets the view to normal scale, then builds an
 * animator that scales X and Y to 1.3 and passes it, together with 300L, 2 and 3, to a helper.
 */
package app.chat.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.soltetix.messenger.chat.ChatActivity;

import v8.k_2;

public final class ChatPulseRunnable implements Runnable {
    public final ChatActivity activity;

    public ChatPulseRunnable(ChatActivity this_) {
        this.activity = this_;
    }

    @Override
    public final void run() {
        ChatActivity activity = this.activity;
        int i = ChatActivity.NO_INDEX;
        k_2.e(activity, "this$0");
        View view = activity.pulseView;
        // Without a pulse view, the run does nothing.
        if (view != null) {
            // Resetting to 1 first makes each pulse start from the view's normal size.
            view.setScaleX(1f);
            view.setScaleY(1f);
            com.google.android.exoplayer2.a_2.a(ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", 1.3f), PropertyValuesHolder.ofFloat("scaleY", 1.3f)), 300L, 2, 3);
        }
    }
}
