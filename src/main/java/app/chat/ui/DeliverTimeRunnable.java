/*
 * Deferred task that looks up the fragment registered under index 3 in the chat host. If that
 * fragment is a StickerFragment, it selects the sticker set identified by the stored long value.
 */
package app.chat.ui;

import androidx.fragment.app.Fragment;

import com.soltetix.messenger.chat.ChatActivity;

import app.ui3.ChatHost;
import app.sticker.StickerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DeliverTimeRunnable implements Runnable {
    public final ChatActivity activity;
    public final long time;

    public DeliverTimeRunnable(ChatActivity this_, long time) {
        this.activity = this_;
        this.time = time;
    }

    @Override
    public final void run() {
        ChatHost chatHost = this.activity;
        long time = this.time;
        Intrinsics.checkNotNullParameter(chatHost, "this$0");
        Fragment fragment = chatHost.findFragment(3);
        StickerFragment stickerFragment = null;
        // Any other fragment type, or none, makes the run a no-op, so it can fire before the
        // sticker panel exists.
        if (fragment instanceof StickerFragment) {
            stickerFragment = (StickerFragment) fragment;
        }
        if (stickerFragment != null) {
            stickerFragment.selectStickerSet(time);
        }
    }
}
