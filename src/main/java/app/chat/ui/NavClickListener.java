/*
 * Click handler whose kind picks one of three actions on the stored activity. Kind 0 forwards to
 * ChatActivity.onGifClick. Kind 1 sets a chat host's panel mode to 0. Any other kind calls
 * ProfileActivity.Companion.rateApp.
 */
package app.chat.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.main.ProfileActivity;

import app.ui3.ChatHost;

import kotlin.jvm.internal.Intrinsics;

public final class NavClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    /**
     * The owner must be of the class that the chosen case casts to, or the click throws
     * ClassCastException.
     */
    public NavClickListener(FragmentActivity fragmentActivity, int i) {
        this.kind = i;
        this.owner = fragmentActivity;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ChatActivity chatActivity = (ChatActivity) this.owner;
                Intrinsics.checkNotNullParameter(chatActivity, "this$0");
                chatActivity.onGifClick();
                return;
            case 1:
                FragmentActivity activity = (FragmentActivity) this.owner;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                // An open menu is closed before switching tabs. The cast below requires the
                // activity to implement ChatHost, or it throws ClassCastException.
                if (activity instanceof ChatActivity) {
                    ChatActivity searchingActivity = (ChatActivity) activity;
                    if (searchingActivity.isMenuOpen()) {
                        searchingActivity.toggleMenu();
                    }
                }
                ((ChatHost) activity).setPanelMode(0);
                return;
            default:
                ProfileActivity profileActivity = (ProfileActivity) this.owner;
                Intrinsics.checkNotNullParameter(profileActivity, "this$0");
                // rateApp is a static companion call; the activity is passed only as its argument.
                ProfileActivity.Companion.rateApp(profileActivity);
                return;
        }
    }
}
