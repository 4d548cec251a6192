/*
 * Deferred task that switches the chat background to a video wallpaper unless the chat's thread is
 * a secret thread. It clears the static wallpaper image, replaces the SurfaceView holder's
 * callback with a new VideoSurfaceCallback for the given file, and makes the surface visible.
 */
package app.chat.ui;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.ChatActivity;

import java.io.File;

import messenger.messenger.messenger.messenger.R;

import kotlin.jvm.internal.Intrinsics;

public final class WallpaperVideoRunnable implements Runnable {
    public final ChatActivity activity;
    public final File file;

    public WallpaperVideoRunnable(ChatActivity this_, File videoFile) {
        this.activity = this_;
        this.file = videoFile;
    }

    @Override
    public final void run() {
        ChatActivity activity = this.activity;
        File videoFile = this.file;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (!activity.getApp().getSecretChat().isSecretThread(activity.threadId)) {
            App.log("ChatActivity.updateBackground", "Setting video wallpaper");
            ((ImageView) activity.findViewById(R.id.imageView_wallpaper)).setImageDrawable(null);
            // The previous callback is removed first so callbacks don't pile up on the same
            // holder. The new one is stored on the activity so the next run can remove it.
            if (activity.getSurfaceCallback() != null) {
                ((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder().removeCallback(activity.getSurfaceCallback());
            }
            activity.setSurfaceCallback(new VideoSurfaceCallback(activity, videoFile));
            ((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder().addCallback(activity.getSurfaceCallback());
            ((SurfaceView) activity.findViewById(R.id.surfaceView)).setVisibility(View.VISIBLE);
        }
    }
}
