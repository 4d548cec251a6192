/*
 * Deferred task that rescales one carousel row in AudioFragment. It holds the fragment, a view
 * holder, an offset and an adapter position. When run, it passes the holder's item view, the
 * offset and the position folded into the voice-filter range to updateItemScale.
 */
package app.chat.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class BindItemRunnable implements Runnable {
    public final AudioFragment adapter;
    public final RecyclerView.ViewHolder holder;
    public final float offset;
    public final int position;

    public BindItemRunnable(AudioFragment audioFragment, RecyclerView.ViewHolder holder, float f, int i) {
        this.adapter = audioFragment;
        this.holder = holder;
        this.offset = f;
        this.position = i;
    }

    @Override
    public final void run() {
        AudioFragment audioFragment = this.adapter;
        RecyclerView.ViewHolder holder = this.holder;
        float f = this.offset;
        int i = this.position;
        Intrinsics.checkNotNullParameter(audioFragment, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        View view = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
        // The modulo maps a position in the repeating list onto a filter index: position 23 with 5
        // filters gives 3. An empty filter map would make it throw ArithmeticException.
        audioFragment.updateItemScale(view, f, i % AudioFragment.Companion.getVoiceFilters().size());
    }
}
