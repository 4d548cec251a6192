/*
 * Runs once the MMS detail screen's video has been prepared: it starts playback in the video view
 * and then updates the playback progress.
 */
package app.chat.ui;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.soltetix.messenger.chat.MmsDetailActivity;

import messenger.messenger.messenger.messenger.R;

public final class MmsVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MmsDetailActivity f$0;

    public MmsVideoPreparedListener(MmsDetailActivity mmsDetailActivity) {
        this.f$0 = mmsDetailActivity;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MmsDetailActivity mmsDetailActivity = this.f$0;
        ((VideoView) mmsDetailActivity.findViewById(R.id.videoView)).start();
        // Progress updating follows start, so it tracks a video that is already playing.
        mmsDetailActivity.updatePlaybackProgress();
    }
}
