/*
 * Media completion callback that asks a MediaCursorAdapter to redraw only the row at the position
 * captured when the listener was created, so that row rebinds once playback ends.
 */
package app.chat.ui;

import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaCursorAdapter adapter;
    public final int position;

    public CompletionListener(MediaCursorAdapter audioAdapter, int i) {
        this.adapter = audioAdapter;
        this.position = i;
    }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        RecyclerView.Adapter audioAdapter = this.adapter;
        int i = this.position;
        Intrinsics.checkNotNullParameter(audioAdapter, "this$0");
        audioAdapter.notifyItemChanged(i);
    }
}
