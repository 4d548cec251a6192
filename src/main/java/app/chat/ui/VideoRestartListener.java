/*
 * Restarts the MMS detail video each time playback completes, so the clip loops while the
 * activity's video view exists.
 */
package app.chat.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.soltetix.messenger.chat.MmsDetailActivity;
import kotlin.jvm.internal.Intrinsics;
import messenger.messenger.messenger.messenger.R;

public final class  VideoRestartListener implements MediaPlayer.OnCompletionListener {
    public final MmsDetailActivity activity;
    public VideoRestartListener(MmsDetailActivity activity){
    this.activity = activity;

    }
    @Override
    public final void onCompletion(MediaPlayer mp){
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ((VideoView)activity.findViewById(R.id.videoView)).start();

    }
    }
