package app.chat.ui;

import android.media.MediaPlayer;

import androidx.recyclerview.widget.RecyclerView;

import v8.k_2;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioAdapter adapter;
    public final int position;

    public CompletionListener(AudioAdapter audioAdapter, int i) {
        this.adapter = audioAdapter;
        this.position = i;
    }

    /**
     * When playback ends, only this row is refreshed instead of rebinding the whole list.
     */
    public final void onCompletion(MediaPlayer mediaPlayer) {
        RecyclerView.Adapter audioAdapter = this.adapter;
        int i = this.position;
        k_2.e(audioAdapter, "this$0");
        audioAdapter.notifyItemChanged(i);
    }
}
