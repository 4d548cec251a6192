/*
 * Click handler bound to one row of the AudioFragment voice-filter carousel; a click asks the
 * fragment to snap to that row's stored adapter position, passed unreduced rather than taken
 * modulo the filter count.
 */
package app.chat.ui;

import android.view.View;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ItemClickListener implements View.OnClickListener {
    public final AudioFragment adapter;
    public final int position;

    public ItemClickListener(AudioFragment audioFragment, int i) {
        this.adapter = audioFragment;
        this.position = i;
    }

    public final void onClick(View view) {
        AudioFragment audioFragment = this.adapter;
        int i = this.position;
        Intrinsics.checkNotNullParameter(audioFragment, "this$0");
        LinkedHashMap<Integer, String> filters = AudioFragment.Companion.getVoiceFilters();
        audioFragment.snapToVoice(i);
    }
}
