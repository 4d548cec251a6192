/*
 * Holds a panel-mode change so it can run later; running it sets the ChatHost's panel mode to the
 * index fixed at construction.
 */
package app.ui3;

import kotlin.jvm.internal.Intrinsics;

public final class IndexedCallRunnable implements Runnable {
    public final int index;
    public final ChatHost owner;

    @Override
    public final void run() {
        ChatHost owner = this.owner;
        int index = this.index;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.setPanelMode(index);
    }
    public IndexedCallRunnable(ChatHost owner, int index) {
        this.owner = owner;
        this.index = index;
    }
}
