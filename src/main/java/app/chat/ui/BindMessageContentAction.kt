/*
 * Renders a message's first media part into a view holder, but only while the holder still shows
 * that message. Lottie JSON parts play from a file in the app's files directory. Other parts load
 * through Glide as a center-cropped, rounded image that fades in. An extra view is shown only for
 * video types, and clicking the image opens the detail screen. The holder's playing id and pending
 * attachment are recorded here, and ShareMessageAction3 reads the attachment later.
 */
package app.chat.ui

import android.app.Activity
import android.view.View
import android.view.animation.AlphaAnimation
import app.messages.model.Message2
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.soltetix.messenger.utils.ConversationContactCache
import messenger.messenger.messenger.messenger.R
import java.io.File
import java.io.FileInputStream

class BindMessageContentAction(private val holder: MessageViewHolder,
                               private val message: Message2,
                               private val view: View?,
                               private val viewHolder: ChatMessageAdapter,
                               private val contact: ConversationContactCache.Contact) : (Message2) -> Unit {

    override fun invoke(item: Message2) {
        val context = holder.itemView.context
        // Guards against recycled holders. If the holder was rebound to another message after this
        // action was created, nothing is done.
        if (holder.lastSeenId == message.messageId) {
            // Glide.with throws on a destroyed Activity, so the work stops here.
            if (context == null || (context is Activity && context.isDestroyed)) {
                return
            }

            holder.playingMessageId = message.messageId
            holder.pendingAttachment = message.parts?.firstOrNull()
            // With no parts there is nothing to show, so playingMessageId is reset to 0.
            if (holder.pendingAttachment == null) {
                holder.playingMessageId = 0
            } else {
                if (message.mmsType == "application/json+lottie") {
                    holder.mmsView?.visibility = View.INVISIBLE
                    holder.lottieView?.visibility = View.VISIBLE
                    // The name comes from the message id; message 42, for example, reads
                    // telegram42.mms from filesDir. FileInputStream throws FileNotFoundException
                    // if that file does not exist.
                    val fileName = "telegram${message.messageId}.mms"
                    holder.lottieView?.setAnimation(FileInputStream(File(context.filesDir, fileName)),
                            fileName)
                    holder.lottieView?.repeatCount = LottieDrawable.INFINITE
                    holder.lottieView?.playAnimation()
                } else {
                    // Center crop is applied before the rounded corners. The corner radius comes
                    // from the messageBackgroundRadius dimension.
                    val requestOptions = RequestOptions()
                            .transform(MultiTransformation(
                                    com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                    com.bumptech.glide.load.resource.bitmap.RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.messageBackgroundRadius))
                            ))
                    Glide.with(context).load(holder.pendingAttachment?.data).apply(requestOptions)
                            .into(holder.mmsView!!)
                    val fade = AlphaAnimation(0f, 1f)
                    fade.duration = 200
                    holder.mmsView?.startAnimation(fade)
                    // A null mmsType takes the run branch and hides the view, like any non-video
                    // type. For example, video/mp4 shows it and image/png hides it.
                    view?.visibility = message.mmsType?.let {
                        if (it.startsWith("video/")) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    } ?: run {
                        View.GONE
                    }
                    // The adapter binds the image click so that it opens the detail screen for
                    // this message and contact.
                    viewHolder.setClickAction(holder.mmsView!!, message, OpenMmsDetailAction(holder, message, contact))
                }
            }
        }
    }

}
