/*
 * Holds four deferred actions in one Runnable, chosen by kind: refresh a chat host's keyboard
 * mode, call a two-argument callback with nulls, refresh an emoji keyboard's download UI, or tell
 * a SIM card adapter its data changed. target must have the type its kind expects.
 */
package app.ui3;

import app.emoji.EmojiKeyboardFragment;
import app.ui.SimCardAdapter;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class SwitchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatHost owner = (ChatHost) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Acts only while the host is in mode 1 (soft keyboard), which it shows again; any other mode
                // does nothing.
                if (owner.getPanelMode() == 1) {
                    owner.setPanelMode(1);
                }
                break;
            }
            case 1: {
                Function2 callback = (Function2) target;
                Intrinsics.checkNotNullParameter(callback, "$callback");
                // Both arguments are null on every run.
                callback.invoke(null, null);
                break;
            }
            case 2: {
                EmojiKeyboardFragment owner = (EmojiKeyboardFragment) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.updateDownloadUi();
                break;
            }
            default: {
                SimCardAdapter owner = (SimCardAdapter) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // This is a full refresh, so the adapter's visible rows are rebound rather than
                // animated item by item.
                owner.notifyDataSetChanged();
                break;
            }
        }
    }
    public SwitchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
