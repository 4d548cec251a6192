/*
 * A Glide listener for the MMS detail image that resumes the activity's postponed enter transition
 * whether loading succeeds or fails. On failure it shows a placeholder drawable at zoom 1. On
 * success it posts the resume to the image view's queue.
 */
package app.chat.ui

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.soltetix.messenger.chat.MmsDetailActivity
import com.ortiz.touch.TouchImageView
import messenger.messenger.messenger.messenger.R

class MmsImageLoadListener(private val activity: MmsDetailActivity) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        activity.findViewById<TouchImageView>(R.id.image_detail).setImageResource(R.drawable.ic_image_circle)
        activity.findViewById<TouchImageView>(R.id.image_detail).setZoom(1f)
        activity.startPostponedEnterTransition()
        // Returning false lets Glide continue its normal handling, such as applying any error
        // drawable to the target.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        val imageView = activity.findViewById<TouchImageView>(R.id.image_detail)
        // onResourceReady fires before the target receives the drawable. Posting makes the
        // transition start after the image is set on the view.
        imageView.post { activity.startPostponedEnterTransition() }
        return false
    }

}
