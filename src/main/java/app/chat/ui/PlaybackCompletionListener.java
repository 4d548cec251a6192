/*
 * Passes the end of playback from the MediaPlayer to AudioFragment.stopPlayback. The finished
 * player argument itself is not used.
 */
package app.chat.ui;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioFragment player;

    public PlaybackCompletionListener(AudioFragment audioFragment) {
        this.player = audioFragment;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.player.stopPlayback();
    }
}
