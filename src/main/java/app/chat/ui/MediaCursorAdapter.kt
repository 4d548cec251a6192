/*
 * Binds cursor rows of media messages as tiles, turning each row into a Message2 and styling it by
 * MMS type. Image and video rows start a MediaThumbnailTask, which loads the message's MMS parts
 * off the main thread and then draws the first part with Glide. vCard, audio and other rows get a
 * fixed icon instead. While binding audio rows, the adapter reads its mediaPlayer and
 * playingMessageId to choose between the play and pause icons. The adapter itself is handed to
 * each click listener.
 */
package app.chat.ui

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.media.MediaPlayer
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.messages.model.Message2
import app.ui2.CursorRecyclerAdapter
import app.ui3.DualActionClickListener
import app.ui3.NavigationClickListener
import com.bumptech.glide.Glide
import messenger.messenger.messenger.messenger.R

class MediaCursorAdapter(@JvmField val context: Context) : CursorRecyclerAdapter<RecyclerView.ViewHolder>(context, null) {
	class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view)

	/**
	 * Loads one message's MMS parts in the background, then draws a thumbnail into the holder the
	 * task was started for.
	 */
	class MediaThumbnailTask(
			private val message: Message2,
			private val adapter: MediaCursorAdapter,
			private val holder: RecyclerView.ViewHolder
	) : AsyncTask<Unit?, Unit?, Unit?>() {
		override fun doInBackground(vararg params: Unit?) {
			// Load the MMS parts of the message
			message.loadMmsParts(adapter.context, false)
		}

		override fun onPostExecute(result: Unit?) {
			val context = adapter.context
			// Skips the draw when the context is an activity that is already destroyed; a context
			// that is not an activity always goes ahead.
			if (context !is Activity || !context.isDestroyed) {
				// If there is an MMS part load the image in to the view
				val parts = message.parts
				// A message with a null or empty part list leaves the image untouched.
				if (parts != null) {
					val part = parts.firstOrNull()
					if (part != null) {
						val view = holder.itemView.findViewById<ImageView>(R.id.imageView)

						// Load the media part in to the image view
						Glide.with(adapter.context)
								.load(part.data)
								.centerCrop()
								.into(view)

						// Fade in the views content
						val alpha = AlphaAnimation(0f, 1f)
						// A 200 ms fade from fully transparent to opaque.
						alpha.duration = 200
						view.startAnimation(alpha)
					}
				}
			}
		}
	}

	/**
	 * These fields hold the player and the id of the clip being played. Binding shows the pause
	 * icon only on the row whose id equals playingMessageId, and only while the player reports
	 * playing.
	 */
	@JvmField var mediaPlayer: MediaPlayer? = null
	@JvmField var playingMessageId: Long? = null

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
		// Taken before anything else so that the audio click listener gets this row's cursor
		// position.
		val position = cursor.position
		val message = Message2(cursor)

		// Rows are recycled, so every branch resets the image, overlay, name text and click action it uses.
		if (Message2.Media2.isImage(message.mmsType) || Message2.Media2.isVideo(message.mmsType)) {
			// Load the thumbnail for the message
			MediaThumbnailTask(
					message,
					this,
					holder
			).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

			// Set play icon to indicate it's a video
			val overlayView = holder.itemView.findViewById<ImageView>(R.id.imageView_overlay)

			overlayView.clearColorFilter()
			overlayView.setImageResource(R.drawable.ic_play_white)
			// Only videos show the play badge; image tiles hide it but still set the icon.
			overlayView.visibility = if (Message2.Media2.isVideo(message.mmsType)) View.VISIBLE else View.GONE

			holder.itemView.findViewById<TextView>(R.id.textView_name).text = ""
			holder.itemView.setOnClickListener(DualActionClickListener(this, message, 2))
		} else if (Message2.Media2.isVcard(message.mmsType)) {
			holder.itemView.findViewById<ImageView>(R.id.imageView).setImageDrawable(null)

			val overlayView = holder.itemView.findViewById<ImageView>(R.id.imageView_overlay)
			overlayView.visibility = View.VISIBLE
			overlayView.clearColorFilter()
			overlayView.setImageResource(R.drawable.media_contact)

			holder.itemView.findViewById<TextView>(R.id.textView_name).text = message.body
			holder.itemView.setOnClickListener(NavigationClickListener(message, this, 2))
		} else if (Message2.Media2.isAudio(message.mmsType)) {
			holder.itemView.findViewById<ImageView>(R.id.imageView).setImageDrawable(null)

			val overlayView = holder.itemView.findViewById<ImageView>(R.id.imageView_overlay)
			overlayView.visibility = View.VISIBLE
			// Only audio tiles tint the overlay, which is why every other branch clears the colour
			// filter.
			overlayView.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.black_transparent_light))

			// Set play / pause icon depending on the playing state
			val playingId = playingMessageId
			overlayView.setImageResource(
					if (playingId != null && playingId == message.messageId && mediaPlayer?.isPlaying == true) {
						R.drawable.ic_pause
					} else {
						R.drawable.ic_play
					}
			)

			holder.itemView.findViewById<TextView>(R.id.textView_name).text = message.body
			holder.itemView.setOnClickListener(AudioPlayClickListener(this, message, position))
		} else {
			// Any other type shows a document icon with no label.
			holder.itemView.findViewById<ImageView>(R.id.imageView).setImageDrawable(null)

			val overlayView = holder.itemView.findViewById<ImageView>(R.id.imageView_overlay)
			overlayView.visibility = View.VISIBLE
			overlayView.clearColorFilter()
			overlayView.setImageResource(R.drawable.media_document)

			holder.itemView.findViewById<TextView>(R.id.textView_name).text = ""
			// Removes the listener left by an earlier bind, so these tiles do nothing when tapped.
			holder.itemView.setOnClickListener(null)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// The parent supplies layout params but the view is not attached; RecyclerView attaches it
		// itself. viewType is ignored, so every row uses this layout.
		val view = LayoutInflater.from(context).inflate(R.layout.listitem_media, parent, false)
		return MediaViewHolder(view)
	}
}
