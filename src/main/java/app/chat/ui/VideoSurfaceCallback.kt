/*
 * Plays a file as a muted, looping, crop-scaled video as soon as its surface is created. The
 * player is kept on ChatActivity, so later surfaces reuse it. Only surfaceCreated does work; the
 * other callbacks just log.
 */
package app.chat.ui

import android.media.MediaPlayer
import android.net.Uri
import android.view.SurfaceHolder
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.ChatActivity
import java.io.File

class VideoSurfaceCallback(private val activity: ChatActivity,
                           private val file: File) : SurfaceHolder.Callback {

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        App.logDebug("SurfaceHolder.Callback.surfaceChanged", "")
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // An existing player is reset to the idle state rather than replaced. Calling
            // setDataSource on a player that is not idle throws IllegalStateException.
            if (activity.videoPlayer == null) {
                App.logDebug("ChatActivity.startVideoBackground", "Creating media player")
                activity.videoPlayer = MediaPlayer()
            } else {
                App.logDebug("ChatActivity.startVideoBackground", "Resetting media player")
                activity.videoPlayer?.reset()
            }

            activity.videoPlayer?.let { player ->
                player.setDataSource(activity, Uri.fromFile(file))
                player.setDisplay(holder)
                // prepare() is synchronous and blocks the calling thread, here the UI thread,
                // until the file is ready.
                player.prepare()
                App.logDebug("ChatActivity.startVideoBackground", "Media player prepared")
                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                player.isLooping = true
                // Setting both channels to volume 0 mutes playback.
                player.setVolume(0f, 0f)
                player.start()
                App.logDebug("ChatActivity.startVideoBackground", "Media player started")
            }
        } catch (exception: Exception) {
            App.logDebug("ChatActivity.startVideoBackground", exception.toString())
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        App.logDebug("SurfaceHolder.Callback.surfaceDestroyed", "")
    }

}
