/*
 * Binds one chat message row and runs the actions tied to it, from swipe-to-reveal of the time and
 * a secret-chat countdown to voice progress, image saving, deletion, favouriting and the
 * long-press menu. The holder looks up its views once and keeps the small state that its
 * self-reposting callbacks need, such as the last posted countdown tick and the ID of the message
 * it is playing. Background work runs in AsyncTasks that report back on the main thread through
 * snackbars. The companion functions take the holder as an argument and reach the message provider
 * through its view's context.
 */
package app.chat.ui

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.snackbar.Snackbar
import com.soltetix.messenger.App
import com.soltetix.messenger.chat.FavouriteLikedActivity
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.emoji.EmojiTextView
import com.soltetix.messenger.utils.LeftSwipeRecyclerView
import app.messages.model.Message2
import app.messages.model.Message2.Media2
import app.ui2.InfoDialog
import app.ui3.ApiLevel
import emoji.EmojiHelper.Companion.removeAllEmojis
import kotlin.collections.firstOrNull
import java.lang.StringBuilder
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Date
import kotlin.math.max
import messenger.messenger.messenger.messenger.R

class MessageViewHolder(
    view: View,
    val showAvatar: Boolean,
    val heartEmpty: Drawable,
    val heartFull: Drawable
) : LeftSwipeRecyclerView.SwipeViewHolder(view) {
    /**
     * Nullable views may be missing from a given row layout; the non-null ones fail at
     * construction if the layout lacks them.
     */
    val dateView: TextView = view.findViewById(R.id.textView_date)
    val avatarView: ImageView? = view.findViewById(R.id.imageView_avatar)
    val timeView: TextView = view.findViewById(R.id.textView_time)
    val statusIconView: ImageView? = view.findViewById(R.id.imageView_status)
    val statusView: TextView? = view.findViewById(R.id.textView_status)
    val nameView: TextView = view.findViewById(R.id.textView_name)
    val messageView: EmojiTextView? = view.findViewById(R.id.textView_message)
    val mmsView: ImageView? = view.findViewById(R.id.imageView_mms)
    val lottieView: LottieAnimationView? = view.findViewById(R.id.imageView_lottie)
    val voiceLayout: View? = view.findViewById(R.id.layout_voice)
    val countdownView: TextView = view.findViewById(R.id.textView_countdown)
    val favouriteButton: ImageButton = view.findViewById(R.id.imageView_favourite)
    /**
     * Applied by updateCountdown to the countdown text on every tick.
     */
    var countdownColor = 0
    var pendingTask: AsyncTask<Unit, Unit, Unit>? = null
    var pendingAttachment: Media2? = null
    /**
     * Must match the adapter's playingMessageId for updateVoiceProgress to treat this row as
     * playing.
     */
    var playingMessageId: Long = 0L
    var lastSeenId: Long = 0L
    /**
     * Last posted countdown tick, kept so updateCountdown can cancel it before posting another and
     * a row never runs two timers.
     */
    private var countdownRunnable: Runnable? = null

    interface DeleteCallback {
        fun onDelete(messageIds: List<Long>, forEveryone: Boolean)
    }

    /**
     * The value is the horizontal swipe offset in pixels, negative when the row moves left, and a
     * positive value clamps alpha to 0. Example at density 2: p is 160 px, a value of -80 gives
     * alpha 0.5, so the content margins become 38 dp start and 44 dp end (76 and 88 px) and the
     * time is half visible.
     */
    override fun setSwipeOffset(value: Float) {
        // Swipe progress from 0 to 1 over 80dp, used to shift the content and reveal the time
        val maxSwipeDistance = 80f
        val density = itemView.context.resources.displayMetrics.density
        val p = maxSwipeDistance * density
        val alpha = Math.max(0f, Math.min(1f, -value / p))
        // Margins shift only in layouts that have a status icon. At full swipe the start margin
        // falls by 40 dp and the end margin rises by 40 dp, sliding the content left. Each block
        // writes layoutParams back so the view lays itself out again.
        if (statusIconView != null) {
            val messageParams = messageView?.layoutParams
            if (messageParams is ConstraintLayout.LayoutParams) {
                val messageStartMargin = (58f - 40f * alpha) * itemView.context.resources.displayMetrics.density
                val messageEndMargin = (24f + 40f * alpha) * itemView.context.resources.displayMetrics.density
                messageParams.marginStart = messageStartMargin.toInt()
                messageParams.marginEnd = messageEndMargin.toInt()
                messageView?.layoutParams = messageParams
            }
            val mediaParams = mmsView?.layoutParams
            if (mediaParams is ConstraintLayout.LayoutParams) {
                val mediaStartMargin = (58f - 40f * alpha) * itemView.context.resources.displayMetrics.density
                val mediaEndMargin = (24f + 40f * alpha) * itemView.context.resources.displayMetrics.density
                mediaParams.marginStart = mediaStartMargin.toInt()
                mediaParams.marginEnd = mediaEndMargin.toInt()
                mmsView?.layoutParams = mediaParams
            }
            val lottieParams = lottieView?.layoutParams
            if (lottieParams is ConstraintLayout.LayoutParams) {
                val lottieStartMargin = (58f - 40f * alpha) * itemView.context.resources.displayMetrics.density
                val lottieEndMargin = (24f + 40f * alpha) * itemView.context.resources.displayMetrics.density
                lottieParams.marginStart = lottieStartMargin.toInt()
                lottieParams.marginEnd = lottieEndMargin.toInt()
                lottieView?.layoutParams = lottieParams
            }
            val voiceParams = voiceLayout?.layoutParams
            if (voiceParams is ConstraintLayout.LayoutParams) {
                val voiceStartMargin = (58f - 40f * alpha) * itemView.context.resources.displayMetrics.density
                val voiceEndMargin = (24f + 40f * alpha) * itemView.context.resources.displayMetrics.density
                voiceParams.marginStart = voiceStartMargin.toInt()
                voiceParams.marginEnd = voiceEndMargin.toInt()
                voiceLayout?.layoutParams = voiceParams
            }
        }
        timeView.alpha = alpha
    }

    fun updateCountdown(message: Message2) {
        // Cancels any tick still pending, since every bind or tick would otherwise add another
        // repeating runnable.
        countdownView.removeCallbacks(countdownRunnable)
        val context = itemView.context
        val secretChat = App.getApp(context).secretChat
        // Remaining milliseconds of the message's time range, clamped at zero; a message without a
        // range yields 0. Example: a rangeEnd 4.5 s ahead gives 4500, shown as 4.
        val duration = secretChat.timeRanges?.get(message.messageId)?.let {
            max(0L, it.rangeEnd - System.currentTimeMillis())
        } ?: 0L
        // Once the time runs out, duration is 0, so the view hides and no further tick is posted,
        // which ends the loop.
        if (secretChat.isSecretThread(message.threadId) && duration != 0L) {
            countdownView.visibility = View.VISIBLE
            countdownView.text = (duration / 1000).toString()
            countdownView.setTextColor(countdownColor)
            // Refresh the remaining seconds once per second
            val runnable = Runnable { updateCountdown(message) }
            countdownRunnable = runnable
            countdownView.postDelayed(runnable, 1000)
        } else {
            countdownView.visibility = View.GONE
        }
    }

    fun updateVoiceProgress(adapter: ChatMessageAdapter, message: Message2) {
        // The row counts as playing only when both the holder and the adapter point at this
        // message; otherwise the bar resets to level 0 and polling stops.
        val isPlaying = playingMessageId == message.messageId && adapter.playingMessageId == message.messageId
        val progressView = voiceLayout?.findViewById<ImageView>(R.id.imageView_voiceProgress)
        val progressDrawable = progressView?.drawable
        if (progressDrawable != null) {
            var progress = 0
            if (isPlaying) {
                adapter.mediaPlayer?.let {
                    val currentPosition = it.currentPosition.toDouble()
                    val duration = it.duration.toDouble()
                    // Drawable levels run from 0 to 10000; for example, 15 s into a 60 s clip
                    // gives level 2500.
                    progress = (10000.0 * currentPosition / duration).toInt()
                }
            }
            progressDrawable.level = progress
        }
        if (isPlaying) {
            // Polls every 100 ms while playing; the loop ends on the first call that finds the
            // message no longer playing.
            itemView.postDelayed({ updateVoiceProgress(adapter, message) }, 100)
        }
    }

    /**
     * Writes one media part into the shared images collection and reports the result on the row's
     * parent. The view is held weakly so a pending save does not keep a closed screen alive; if
     * the view is gone, nothing is written and no snackbar appears.
     */
    class SaveImageTask(view: View) : AsyncTask<Media2, Unit, Uri?>() {
        private val viewRef = WeakReference(view)

        override fun doInBackground(vararg params: Media2): Uri? {
            // Returns null when no media part was passed.
            val media = params.firstOrNull() ?: return null
            val context = viewRef.get()?.context ?: return null
            // The display name is the current time in the app's file timestamp format; the insert
            // creates the row first, and the bytes are then written through its output stream.
            val filename = App.fileTimestampFormat.format(Date())
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, media.mimeType)
                // RELATIVE_PATH is only available from API 29; older releases use the collection's
                // default location.
                if (Build.VERSION.SDK_INT >= 29) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            })
            if (uri != null) {
                val outputStream = context.contentResolver.openOutputStream(uri)
                if (outputStream != null) {
                    outputStream.use {
                        it.write(media.data)
                        it.flush()
                    }
                }
                return uri
            }
            return null
        }

        override fun onPostExecute(result: Uri?) {
            super.onPostExecute(result)
            // Runs on the main thread; the snackbar is anchored to the parent and shown only when
            // the view is still attached and an item was inserted.
            val parent = viewRef.get()?.parent as? View
            if (parent != null && result != null) {
                Snackbar.make(parent, R.string.chat_message_saved, 0).show()
            }
        }
    }

    class MessageDeleter {
        @JvmField var messageIds: List<Long>? = null
        @JvmField var forEveryone = false

        /**
         * As default SMS app, rows are deleted at once without asking. Otherwise a dialog explains
         * the default-app requirement and SendMessagesListener continues from there.
         */
        fun confirmDelete(activity: Activity, messages: List<Long>, forEveryone: Boolean, parentThreadId: Int) {
            // On this path the deletion runs on a pool thread, while an indefinite snackbar stays
            // up until the task finishes.
            if (App.getApp(activity).isDefaultSmsApp) {
                val snackbar = Snackbar.make(activity.window.decorView, R.string.chat_message_deleting, Snackbar.LENGTH_INDEFINITE)
                snackbar.show()
                object : AsyncTask<Unit, Unit, Int>() {
                    override fun doInBackground(vararg params: Unit): Int {
                        var deletedCount = 0
                        val messagesIterator = messages.iterator()
                        while (messagesIterator.hasNext()) {
                            val messageId = messagesIterator.next()
                            // One delete per ID, each carrying forEveryone as a query parameter on
                            // the message URI. The returned row counts are summed, so an empty
                            // list yields 0 and no success message.
                            deletedCount += activity.contentResolver.delete(ContentUris.withAppendedId(Provider.contentUri, messageId).buildUpon()
                                .appendQueryParameter(Provider.deleteForEveryoneParam, forEveryone.toString()).build(), null, null)
                        }
                        return deletedCount
                    }

                    override fun onPostExecute(result: Int) {
                        snackbar.dismiss()
                        // Skips the confirmation when the activity is finishing or no row was
                        // deleted.
                        if (!activity.isFinishing && result > 0) {
                            Snackbar.make(activity.window.decorView, R.string.chat_message_deleted, Snackbar.LENGTH_LONG).show()
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.chat_message_delete)
                    .setMessage(activity.getString(R.string.defaultSmsApp_text, activity.getString(R.string.app_name)))
                    .setPositiveButton(R.string.app_next, SendMessagesListener(this, messages, forEveryone, activity, parentThreadId))
                    .show()
            }
        }
    }

    companion object {
        @JvmField val shortTimeFormat: DateFormat = DateFormat.getTimeInstance(3)
        val shortDateFormat: DateFormat = DateFormat.getDateInstance(3)

        /**
         * Flips the favourite flag by writing 1 or 0 to the favourite column of the message's
         * provider row; the message object itself is not changed here. Only a new favourite opens
         * the liked screen without a transition and, when in-app sounds are on, plays a sound
         * whose player releases itself on completion. The holder's context must be an Activity,
         * since it is cast for the transition.
         */
        fun toggleFavourite(holder: MessageViewHolder, message: Message2) {
            val isFavourite = !message.favourite
            val values = ContentValues(1)
            values.put("favourite", if (isFavourite) 1 else 0)
            val uri = ContentUris.withAppendedId(Provider.contentUri, message.messageId)
            holder.itemView.context.contentResolver.update(uri, values, null, null)
            if (isFavourite) {
                holder.itemView.context.startActivity(Intent(holder.itemView.context, FavouriteLikedActivity::class.java))
                (holder.itemView.context as Activity).overridePendingTransition(0, 0)
                if (App.getApp(holder.itemView.context).prefs.isInappSounds) {
                    MediaPlayer.create(holder.itemView.context, R.raw.kiss)?.apply {
                        setOnCompletionListener { it.release() }
                        start()
                    }
                }
            }
        }

        /**
         * Builds the long-press info dialog and returns true on every path, so the press counts as
         * handled even in secret threads, where no menu is shown.
         */
        fun showMessageMenu(holder: MessageViewHolder, message: Message2, adapter: ChatMessageAdapter?): Boolean {
            val context = holder.itemView.context
            if (App.getApp(context).secretChat.isSecretThread(message.threadId)) {
                return true
            }
            // A message of type 6 dated in the future counts as scheduled; this changes the title
            // and adds the edit and send-now items.
            val isScheduledOutgoing = message.type == 6 && message.date > System.currentTimeMillis()
            val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            var dialogText = dateFormat.format(message.date)
            // Every type other than 1 gets a status suffix. Statuses 32, 0 and 2048 map to their
            // labels, and any other status leaves an empty label after the separator. Example:
            // status 2048 gives the date, then " ○ ", then the delivered label.
            if (message.type != 1) {
                val statusText = when (message.status) {
                    32 -> context.getString(R.string.chat_message_statusPending)
                    0 -> context.getString(R.string.chat_message_statusSent)
                    2048 -> context.getString(R.string.chat_message_statusDelivered)
                    else -> ""
                }
                dialogText = StringBuilder(dialogText).append(" ○ ").append(statusText).toString()
            }
            // Transport type 4 appends the free-message label after any status.
            if (message.transportType == 4) {
                dialogText = StringBuilder(dialogText).append(" ○ ").append(context.getString(R.string.airmsg_freeMessage)).toString()
            }
            val dialog = InfoDialog(context,
                if (isScheduledOutgoing) context.getString(R.string.chat_attach_schedule) else context.getString(R.string.chat_message),
                dialogText
            )
            // The copy item is added only when findPhoneNumber returns a value.
            message.findPhoneNumber(context)?.let {
                dialog.addItemWithIcons(R.drawable.ic_otp, R.color.primary, context.getString(R.string.otp_copy, it), CopyTextAction(context, it))
            }
            if (isScheduledOutgoing) {
                dialog.addItem(R.drawable.ic_scheduled, context.getString(R.string.chat_schedule_edit), ShowDatePickerAction(holder, message))
                dialog.addItem(R.drawable.ic_send_grey_menu, context.getString(R.string.chat_schedule_sendNow), DeleteAndResendAction(context, message))
            }
            // Transport type 3 gets no like item; for every other type, the icon tint and label
            // follow the current favourite flag.
            if (message.transportType != 3) {
                val colorRes = if (message.favourite) 0 else R.color.chat04
                val labelRes = if (message.favourite) R.string.favourites_unlike else R.string.favourites_like
                dialog.addItemWithIcons(R.drawable.ic_heart_gray, colorRes, context.getString(labelRes), MessageActionLambda(holder, message))
            }
            // Media that is not the JSON animation type gets a save item on API 21 or later, in
            // place of translate and copy. Otherwise translate needs at least one non-emoji
            // character, so a body made only of emojis offers copy but not translate. The
            // translate item expects a non-null adapter.
            if (ApiLevel.isApi21OrLater && message.hasMedia() && message.mmsType != "application/json+lottie") {
                dialog.addItemWithIcons(R.drawable.ic_download, R.color.textLight, context.getString(R.string.chat_message_save), StoragePermissionAction(context, holder, message))
            } else {
                message.body?.takeIf { it.isNotEmpty() }?.let {
                    if (removeAllEmojis(it).isNotEmpty()) {
                        dialog.addItemWithIcons(R.drawable.ic_translate, R.color.textLight, context.getString(R.string.settings_translate), MessageInfoAction(adapter!!, message, context))
                    }
                }
                dialog.addItem(R.drawable.ic_copy, context.getString(R.string.chat_message_copyText), CopyMessageAction(context, message))
            }
            // The JSON animation type gets neither forward nor share.
            if (message.mmsType != "application/json+lottie") {
                dialog.addItem(R.drawable.ic_forward, context.getString(R.string.chat_message_forward), ShareMessageAction(message, holder, context))
                dialog.addItem(R.drawable.ic_share, context.getString(R.string.chat_message_share), ShareMessageAction3(message, holder, context))
            }
            // Delete appears when the context implements DeleteCallback or the app is the default
            // SMS app.
            if (context is DeleteCallback || App.getApp(context).isDefaultSmsApp) {
                dialog.addItem(R.drawable.ic_trash_gray, context.getString(R.string.chat_message_delete), PresenterCallAction(adapter, message))
            }
            dialog.show()
            return true
        }
    }
}
