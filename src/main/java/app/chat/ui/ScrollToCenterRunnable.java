/*
 * Deferred task with two uses, picked by kind. Kind 0 scrolls the AudioFragment voice-filter
 * carousel so that an item deep in the repeating list sits centered on screen. Any other kind
 * treats the owner as a Function1 and invokes it with 0L.
 */
package app.chat.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;

import messenger.messenger.messenger.messenger.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ScrollToCenterRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public ScrollToCenterRunnable(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                AudioFragment audioFragment = (AudioFragment) this.owner;
                LinkedHashMap<Integer, String> filters = AudioFragment.Companion.getVoiceFilters();
                Intrinsics.checkNotNullParameter(audioFragment, "this$0");
                // The run stops once the fragment is detached, since getResources() would throw
                // then. A missing view, recycler or non-linear layout manager also ends the run
                // quietly.
                if (audioFragment.isAdded()) {
                    float size = audioFragment.getResources().getDimension(R.dimen.avatarSize);
                    View view = audioFragment.getView();
                    RecyclerView recyclerView = (RecyclerView) (view == null ? null : view.findViewById(R.id.recyclerView));
                    LinearLayoutManager manager = null;
                    RecyclerView.LayoutManager layoutManager = recyclerView == null ? null : recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        manager = (LinearLayoutManager) layoutManager;
                    }
                    if (manager != null) {
                        // the filter list repeats, so jump well into it and center the item
                        manager.scrollToPositionWithOffset(AudioFragment.Companion.getVoiceFilters().size() * 100, (int) ((((float) audioFragment.getScreenWidth()) - size) / 2.0f));
                        return;
                    }
                    return;
                }
                return;
            default:
                Function1 callback = (Function1) this.owner;
                Intrinsics.checkNotNullParameter(callback, "$callback");
                // 0L is autoboxed to a Long, so the callback must accept a Long argument.
                callback.invoke(0L);
                return;
        }
    }
}
