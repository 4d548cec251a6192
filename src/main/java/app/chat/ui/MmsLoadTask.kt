/*
 * Loads a message's full MMS parts off the main thread, then shows the first part in the detail
 * activity on the main thread. Video parts hide the zoomable image and play through the VideoView
 * with prepared and completion listeners. Other parts are decoded by Glide from the part's bytes,
 * and MmsImageLoadListener resumes the transition.
 */
package app.chat.ui

import android.os.AsyncTask
import android.view.View
import android.widget.VideoView
import androidx.constraintlayout.widget.Group
import app.messages.model.Message2
import com.bumptech.glide.Glide
import com.soltetix.messenger.chat.MmsDetailActivity
import com.ortiz.touch.TouchImageView
import messenger.messenger.messenger.messenger.R

class MmsLoadTask(private val message: Message2,
                  private val activity: MmsDetailActivity) : AsyncTask<Unit, Unit, Unit>() {

    override fun doInBackground(vararg params: Unit?) {
        message.loadMmsParts(activity, headersOnly = false)
    }

    override fun onPostExecute(result: Unit?) {
        val media = message.parts?.firstOrNull()
        // attachment is assigned before the destroyed check, so it is set even when nothing is
        // displayed.
        activity.attachment = media
        // When there is no media part, the activity's views are left unchanged.
        if(!activity.isDestroyed && media != null) {
            if (media.mimeType?.startsWith("video/") == true) {
                activity.findViewById<TouchImageView>(R.id.image_detail).visibility = View.GONE
                activity.findViewById<Group>(R.id.group_video).visibility = View.VISIBLE
                activity.findViewById<VideoView>(R.id.videoView).setOnPreparedListener(MmsVideoPreparedListener(activity))
                activity.findViewById<VideoView>(R.id.videoView).setOnCompletionListener(VideoRestartListener(activity))
                activity.findViewById<VideoView>(R.id.videoView).setVideoURI(media.uri)
            } else {
                // The cast throws if data is not a ByteArray, including when it is null.
                Glide.with(activity).load((media.data as ByteArray)).listener(MmsImageLoadListener(activity)).into(activity.findViewById<TouchImageView>(R.id.image_detail))
            }
        }
    }

}
