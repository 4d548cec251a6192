/*
 * Binds rows of a message cursor to RecyclerView views, picking one of four row layouts by sender
 * side and audio type. It also runs a multi-select mode through an ActionMode. getItemViewType
 * reads the row to pick a layout, onCreateViewHolder inflates it, and onBindViewHolder fills
 * status, avatar, date header, body text, media and click handlers. Binding reads state held on
 * the adapter: the search query, per-message translations, the playing voice message, the accent
 * color and the selected messages. Selection starts in selectMessage, changes in toggleSelection,
 * and is cleared only when the action mode is destroyed.
 */
package app.chat.ui

import android.content.Context
import android.database.Cursor
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaPlayer
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import app.messages.model.Message2
import app.ui2.ContactCursorHelper
import app.ui3.BaseAdActivity
import com.soltetix.messenger.App
import com.soltetix.messenger.utils.ConversationContactCache
import com.soltetix.messenger.utils.LeftSwipeRecyclerView
import emoji.EmojiHelper
import settings.translation.TranslationHelper

import java.util.Date

import messenger.messenger.messenger.messenger.R

/**
 * The adapter is its own ActionMode.Callback, so the selection list and the action bar's lifetime
 * stay tied together here.
 */
class ChatMessageAdapter(@JvmField val context: Context, private val isOutgoing: Boolean, private val isGroupChat: Boolean) : LeftSwipeRecyclerView.SwipeAdapter(context), ActionMode.Callback {
    /**
     * These constants are the view types returned by getItemViewType and matched in
     * onCreateViewHolder.
     */
    companion object {
        const val TYPE_MESSAGE_MINE = 1
        const val TYPE_MESSAGE_OTHER = 2
        const val TYPE_MESSAGE_VOICE_MINE = 3
        const val TYPE_MESSAGE_VOICE_OTHER = 4
    }

    /**
     * mutate gives the heart drawables their own state, so tinting them here does not change other
     * users of the same resource; every holder receives these two instances.
     */
    val heartEmptyIcon = ContextCompat.getDrawable(context, R.drawable.ic_heart_empty)!!.mutate()

    val heartFullIcon = ContextCompat.getDrawable(context, R.drawable.ic_heart_full)!!.mutate()

    /**
     * When set, this contact is used for every row; when null, each bind looks up the contact by
     * thread id.
     */
    var contact: ConversationContactCache.Contact? = null

    /**
     * This is the accent color for countdowns, scheduled icons, own bubbles and the action-mode
     * bar; it is overridden per row in group chats.
     */
    var actionBarColor = 0

    /**
     * When non-null, every case-insensitive occurrence of this text in a message body is
     * highlighted on bind.
     */
    var searchQuery: String? = null

    /**
     * This is the player for voice messages; isPlayingMessage asks it whether playback is active.
     */
    @JvmField var mediaPlayer: MediaPlayer? = null

    /**
     * This holds the id of the voice message loaded into mediaPlayer; it counts as playing only
     * while the player also reports isPlaying.
     */
    @JvmField var playingMessageId = 0L

    var actionMode: ActionMode? = null

    val hasSelection: Boolean
        get() = selectedMessages.size > 0

    /**
     * Selected messages live only here; they are matched by messageId for row dimming and by list
     * equality in toggleSelection.
     */
    private val selectedMessages = mutableListOf<Message2>()

    /**
     * Translations are keyed by messageId; when one exists, its translated text replaces the body
     * when the row is bound.
     */
    val translations = mutableMapOf<Long, TranslationHelper>()

    /**
     * Both conditions are needed: a paused or stopped player keeps its id, but the play button
     * must then show the play icon.
     */
    fun isPlayingMessage(message: Message2): Boolean {
        return playingMessageId == message.messageId && mediaPlayer?.isPlaying == true
    }

    /**
     * Any unknown view type falls back to the layout for own text messages.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val layout: Int
        when (viewType) {
            TYPE_MESSAGE_OTHER -> layout = R.layout.listitem_message_other

            TYPE_MESSAGE_VOICE_MINE -> layout = R.layout.listitem_message_voice_mine

            TYPE_MESSAGE_VOICE_OTHER -> layout = R.layout.listitem_message_voice_other

            else -> layout = R.layout.listitem_message_mine
        }

        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        return MessageViewHolder(view, isOutgoing, heartEmptyIcon, heartFullIcon)
    }

    /**
     * The cursor is moved to the position only to build a Message2; with no cursor, or a failed
     * move, the row is treated as one of our own text messages.
     */
    public override fun getItemViewType(position: Int): Int {
        var type = TYPE_MESSAGE_MINE
        val cursor = cursor

        if (cursor?.moveToPosition(position) == true) {
            val message = Message2(cursor)
            val mimeType = message.mmsType

            // A message type of 1 is shown on the other party's side, and an audio MIME type picks
            // the voice layout for that side. For example, type 1 with "audio/amr" gives
            // TYPE_MESSAGE_VOICE_OTHER, and type 2 with no MIME type gives TYPE_MESSAGE_MINE.
            if (message.type == 1) {
                if (mimeType?.startsWith("audio/") == true) {
                    type = TYPE_MESSAGE_VOICE_OTHER
                } else {
                    type = TYPE_MESSAGE_OTHER
                }
            } else if (mimeType?.startsWith("audio/") == true) {
                type = TYPE_MESSAGE_VOICE_MINE
            }
        }

        return type
    }

    /**
     * The cursor arrives positioned on the row to bind. Each step resets every view state it
     * touches, because recycled holders keep the state of their last row.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, cursor: Cursor) {
        val message = Message2(cursor)
        holder as MessageViewHolder

        // The default accent is the action bar color; group chats replace it further down with a
        // per-sender color.
        holder.countdownColor = actionBarColor

        val searchQuery = searchQuery
        val translation = translations[message.messageId]
        val currentMessage = Message2(cursor)
        // The cursor is stepped back to read the neighbouring message and then forward again, so
        // later checks such as cursor.isLast still see this row. The first row has no previous
        // message.
        val previousMessage = if (!cursor.isFirst && cursor.moveToPrevious()) Message2(cursor).also { cursor.moveToNext() } else null

        if (isGroupChat) {
            // Rows that have a status icon use the primary color; other rows get a per-address
            // color. This relies on the chatColor resource IDs being consecutive from chatColor0.
            holder.countdownColor = ContextCompat.getColor(holder.itemView.context, if (holder.statusIconView != null) R.color.primary else App.getApp(holder.itemView.context).prefs.getChatColorIndex(currentMessage.address ?: "") + R.color.chatColor0)
        }

        // If sending failed
        if (holder.statusIconView != null) {
            // A status that is not -1 and has bit 0x40 set shows the failed icon without a tint,
            // and a click runs a retry action.
            if (currentMessage.status != -1 && currentMessage.status and 0x40 != 0) {
                holder.statusIconView.visibility = View.VISIBLE
                holder.statusIconView.setImageResource(R.drawable.ic_failed)
                holder.statusIconView.drawable.colorFilter = null

                setClickAction(holder.statusIconView, currentMessage, SmsRetryAction(currentMessage, holder))
            } else if (currentMessage.type == 6 && currentMessage.date > System.currentTimeMillis()) {
                holder.statusIconView.visibility = View.VISIBLE
                holder.statusIconView.setImageResource(R.drawable.ic_scheduled)
                holder.statusIconView.drawable.colorFilter = PorterDuffColorFilter(holder.countdownColor, PorterDuff.Mode.SRC_IN)

                setClickAction(holder.statusIconView, currentMessage, UnitActionRunner(holder, currentMessage, this))
            } else {
                holder.statusIconView.visibility = View.GONE
            }
        }

        // Show status of last message in 1:1 conversations
        if (holder.statusView != null) {
            // The status line is visible only under the last row of a one-to-one chat. Status 0
            // reads as sent, 2048 as delivered and 32 as pending; any other status clears the
            // text.
            holder.statusView.visibility = if (cursor.isLast && !isGroupChat) View.VISIBLE else View.GONE
            holder.statusView.text = when (currentMessage.status) {
                0 -> holder.itemView.context.getString(R.string.chat_message_statusSent)
                2048 -> holder.itemView.context.getString(R.string.chat_message_statusDelivered)
                32 -> holder.itemView.context.getString(R.string.chat_message_statusPending)
                else -> null
            }
            // Only sent and delivered get a check icon; passing 0 removes any drawable left over
            // from a recycled row.
            holder.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(when (currentMessage.status) {
                0 -> R.drawable.ic_check_small_gray
                2048 -> R.drawable.ic_check_small_green
                else -> 0
            }, 0, 0, 0)
        }

        // The contact is chosen in order: the adapter's fixed contact, then the cached contact for
        // the thread, then a placeholder built from the address that uses it as both name and
        // number.
        val contact = contact ?: App.getApp(holder.itemView.context).getConversationContactCache().getContact(currentMessage.threadId)
                ?: ConversationContactCache.Contact(currentMessage.address ?: "", currentMessage.address ?: "")

        ContactCursorHelper.loadAvatar(null, holder.avatarView, contact.name, contact.number, contact.photoUri, holder.countdownColor)

        // In a run of messages with the same type and address, only the first keeps a visible
        // avatar. INVISIBLE keeps its space, so the bubbles stay aligned.
        holder.avatarView?.visibility = if (previousMessage != null && previousMessage.type == currentMessage.type && previousMessage.address == currentMessage.address) View.INVISIBLE else View.VISIBLE
        holder.nameView.visibility = if (isGroupChat) View.VISIBLE else View.GONE

        if (isGroupChat) {
            val colorIndex = App.getApp(holder.itemView.context).prefs.getChatColorIndex(currentMessage.address ?: "")
            val color = ContextCompat.getColor(holder.itemView.context, R.color.chatColor0 + colorIndex)

            // The alpha byte is masked off before formatting; for example, color 0xFF336699
            // becomes "#336699" for the sender name's font tag.
            holder.nameView.text = HtmlCompat.fromHtml("<b><font color='${String.format("#%06x", color and 0x00FFFFFF)}'>${contact.name}</font></b> ${MessageViewHolder.shortDateFormat.format(currentMessage.date)} ${MessageViewHolder.shortTimeFormat.format(currentMessage.date)}", HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        val date = currentMessage.date

        holder.timeView.text = MessageViewHolder.shortTimeFormat.format(date)

        // Transport type 4 gets a fixed icon at full size. Otherwise, on API 22 and up, a message
        // with a subscription id gets a half-size SIM icon tinted with that subscription's color.
        val icon = when (currentMessage.transportType) {
            4 -> ResourcesCompat.getDrawable(holder.itemView.context.resources, R.drawable.ic_telegram, null)?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                colorFilter = PorterDuffColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.textLight), PorterDuff.Mode.SRC_ATOP)
            }

            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && currentMessage.subId >= 0) {
                val subscriptions = App.getApp(holder.itemView.context).subscriptions

                // SIM slots 0 to 4 map to ic_sim_1 plus the slot index, which relies on
                // consecutive drawable IDs; slot 5 or higher uses the generic ic_sim. No icon is
                // shown if no matching subscription is found.
                subscriptions.firstOrNull { it.subscriptionId == currentMessage.subId }?.let { subscription ->
                    ResourcesCompat.getDrawable(holder.itemView.context.resources, if (subscription.simSlotIndex >= 5) R.drawable.ic_sim else R.drawable.ic_sim_1 + subscription.simSlotIndex, null)?.apply {
                        setBounds(0, 0, intrinsicWidth / 2, intrinsicHeight / 2)
                        colorFilter = PorterDuffColorFilter(subscription.iconTint, PorterDuff.Mode.SRC_ATOP)
                    }
                }
            } else {
                null
            }
        }

        holder.timeView.setCompoundDrawablesRelative(icon, null, null, null)

        // A day header shows only when this message's formatted day differs from the previous one.
        // Today's date is replaced by the "today" string, and layouts without avatars never show
        // it.
        if (holder.showAvatar) {
            val day = MessageViewHolder.shortDateFormat.format(date)
            val previousDay = previousMessage?.run { MessageViewHolder.shortDateFormat.format(this.date) }

            if (day == previousDay) {
                holder.dateView.visibility = View.GONE
            } else {
                holder.dateView.visibility = View.VISIBLE

                holder.dateView.text = if (day == MessageViewHolder.shortDateFormat.format(Date())) holder.itemView.context.getText(R.string.app_today) else day
            }
        } else {
            holder.dateView.visibility = View.GONE
        }

        // The translated text wins over the original body; a message with neither has an empty
        // body, so its text view is hidden.
        val messageBody = translation?.translatedText ?: currentMessage.body ?: ""

        if (holder.messageView != null && messageBody.isNotEmpty()) {
            // A body made only of emojis loses its bubble and is enlarged: 72dip for a single
            // emoji and 36dip for more than one.
            if (messageBody.isNotEmpty() && EmojiHelper.removeAllEmojis(messageBody).isEmpty()) {
                holder.messageView.setBackgroundResource(R.drawable.bg_bubble_none)

                val emojis = EmojiHelper.extractEmojis(messageBody).map { it.emoji.unicode }
                val textSize = if (emojis.size == 1) 72F else 36F

                holder.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            } else {
                holder.messageView.setBackgroundResource(R.drawable.bg_bubble_other)

                val preferences = App.getApp(holder.messageView.context).prefs
                // The size is in sp and grows 2 per fontSize step; for example, fontSize 2 gives
                // 16 + 4 = 20.
                val textSize = 16F + 2 * preferences.prefs.getInt("fontSize", 0)

                holder.messageView.setTextSize(textSize)

                if (holder.statusIconView != null) {
                    holder.messageView.background.setColorFilter(holder.countdownColor, PorterDuff.Mode.SRC_IN)
                }
            }

            // Matching ignores case. With body "Hello hello" and query "HELLO", spans cover 0 to 5
            // and 6 to 11.
            val highlightPosition = searchQuery?.let { messageBody.lowercase().indexOf(it.lowercase()) } ?: -1

            if (searchQuery != null && highlightPosition != -1) {
                val spannableString = SpannableString(messageBody)
                var index = highlightPosition

                while (index != -1) {
                    spannableString.setSpan(BackgroundColorSpan(ContextCompat.getColor(holder.messageView.context, if (holder.statusIconView == null) R.color.yellow else R.color.black_transparent)), index, index + searchQuery.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // The search resumes one character after the last match, so overlapping
                    // matches are highlighted as well.
                    index = messageBody.lowercase().indexOf(searchQuery.lowercase(), index + 1)
                }

                holder.messageView.text = spannableString
            } else {
                holder.messageView.text = messageBody
            }

            holder.messageView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

            // Linkify runs after the text is set, so links are added to the highlighted or plain
            // text; any exception it throws is swallowed, and the text stays without links.
            try {
                Linkify.addLinks(holder.messageView, Linkify.ALL)
            } catch (e: Exception) {
                // Ignore linkify errors
            }

            holder.messageView.visibility = View.VISIBLE
        } else {
            holder.messageView?.visibility = View.GONE
        }

        holder.updateCountdown(currentMessage)

        holder.favouriteButton.apply {
            // The heart shows for favourites or any message with a MIME type, but never in a
            // secret thread; a click runs ClearActionRunner.
            visibility = if ((currentMessage.favourite || currentMessage.mmsType != null) && !App.getApp(holder.itemView.context).secretChat.isSecretThread(currentMessage.threadId)) View.VISIBLE else View.GONE
            setImageDrawable(if (currentMessage.favourite) holder.heartFull else holder.heartEmpty)
            invalidate()
            setClickAction(this, currentMessage, ClearActionRunner(holder, currentMessage))
        }

        val emojiTextView = holder.messageView

        if (emojiTextView != null) {
            setClickAction(emojiTextView, currentMessage, ActionRunner(holder, currentMessage, this))
            setLongClickAction(emojiTextView, currentMessage, null)
        }

        val mmsView = holder.mmsView

        if (mmsView != null) {
            setLongClickAction(mmsView, currentMessage, CheckedActionRunner(holder, currentMessage, this))
        }

        if (holder.lottieView != null) {
            setLongClickAction(holder.lottieView, currentMessage, FavouritesRefreshAction(holder, currentMessage, this))
        }

        val voiceLayout = holder.voiceLayout

        if (voiceLayout != null) {
            setClickAction(voiceLayout, currentMessage, BindMessageAction(holder, currentMessage, this))
        }

        // Only transport types 1, 3 and 4 count as media or vCard. The media types are images,
        // videos and the lottie JSON type; vCard types are compared ignoring case.
        val isMms = currentMessage.transportType in arrayOf(1, 3, 4) && (currentMessage.mmsType?.startsWith("image/") == true || currentMessage.mmsType?.startsWith("video/") == true || currentMessage.mmsType == "application/json+lottie")
        val isVcard = currentMessage.transportType in arrayOf(1, 3, 4) && (currentMessage.mmsType?.lowercase() == "text/x-vcard" || currentMessage.mmsType?.lowercase() == "text/vcard")

        // For non-media rows the holder records this message id; the media branch below skips its
        // reload when the ids are equal.
        if (!isMms) {
            holder.playingMessageId = currentMessage.messageId
        }

        val mmsOverlay = holder.itemView.findViewById<View>(R.id.imageView_mms_overlay)

        mmsOverlay?.visibility = if (isMms && currentMessage.mmsType?.startsWith("video/") == true) View.VISIBLE else View.GONE
        holder.mmsView?.visibility = if (isMms) View.VISIBLE else View.GONE
        holder.lottieView?.visibility = View.GONE

        if (isMms && mmsView != null) {
            // Before loading media parts, the image is cleared and any running load is cancelled,
            // so a slow load for an earlier row cannot fill this recycled view.
            if (currentMessage.messageId != holder.playingMessageId) {
                mmsView.setImageDrawable(null)
                holder.pendingTask?.cancel(true)

                holder.lastSeenId = currentMessage.messageId
                // lastSeenId records the message this load belongs to, and the returned task is
                // kept so a later bind can cancel it.
                holder.pendingTask = currentMessage.loadPartsAsync(holder.itemView.context, BindMessageContentAction(holder, currentMessage, mmsOverlay, this, contact))
            }
        } else if (isVcard && holder.messageView != null) {
            holder.messageView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.avatar_small, 0, 0, 0)
            holder.messageView.compoundDrawablesRelative[0].colorFilter = if (holder.statusIconView == null) PorterDuffColorFilter(holder.countdownColor, PorterDuff.Mode.SRC_ATOP) else null

            setClickAction(holder.messageView, currentMessage, OpenContactAction(currentMessage, holder))
            setLongClickAction(holder.messageView, currentMessage, BooleanActionRunner(holder, currentMessage, this))
        } else if (currentMessage.mmsType?.startsWith("audio/") == true) {
            val playButtonView = voiceLayout?.findViewById<ImageButton>(R.id.button_play)
            val isPlaying = isPlayingMessage(currentMessage)

            playButtonView?.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play)

            holder.updateVoiceProgress(this, currentMessage)

            val voiceDurationView = voiceLayout?.findViewById<TextView>(R.id.textView_duration)

            voiceDurationView?.text = currentMessage.body

            // The play button gets its own listener, separate from the click on the whole voice
            // layout.
            playButtonView?.setOnClickListener(ItemActionClickListener(this, currentMessage, 1))

            // Rows with a status icon tint the voice background and leave the icons untinted;
            // other rows do the reverse. The progress drawable is mutated first, so its tint stays
            // on this row.
            if (holder.statusIconView != null) {
                voiceLayout?.background?.setColorFilter(PorterDuffColorFilter(holder.countdownColor, PorterDuff.Mode.SRC_ATOP))
                playButtonView?.colorFilter = null
                voiceLayout?.findViewById<ImageView>(R.id.imageView_voiceProgress)?.drawable?.colorFilter = null
            } else {
                voiceLayout?.background?.colorFilter = null
                playButtonView?.colorFilter = PorterDuffColorFilter(holder.countdownColor, PorterDuff.Mode.SRC_ATOP)

                val progressView = voiceLayout?.findViewById<ImageView>(R.id.imageView_voiceProgress)

                if (progressView != null) {
                    progressView.setImageDrawable(progressView.drawable?.mutate()?.apply {
                        colorFilter = PorterDuffColorFilter(holder.countdownColor, PorterDuff.Mode.SRC_ATOP)
                    })
                }
            }
        }

        holder.setSwipeOffset(swipeOffset)

        // Selected rows are matched by messageId and drawn at half opacity.
        holder.itemView.alpha = if (selectedMessages.any { it.messageId == message.messageId }) 0.5F else 1F

        holder.itemView.setOnClickListener(LockClickListener2(this, message, 0))
        holder.itemView.setOnLongClickListener(MessageLongClickListener(this, message))
    }

    /**
     * A null runner is passed on as is; the listener decides what happens in that case.
     */
    fun setClickAction(view: View, message: Message2, actionRunner: (() -> Unit)?) {
        view.setOnClickListener(ChatMenuClickListener(this, message, actionRunner, 1))
    }

    /**
     * While a selection is active, or when no runner is given, the long-click handler is removed
     * and the view is made non-clickable, so row-level selection handling takes over.
     */
    fun setLongClickAction(view: View, message: Message2?, actionRunner: (() -> Boolean)?) {
        if (hasSelection || actionRunner == null) {
            view.setOnLongClickListener(null)
            view.isClickable = false
        } else {
            view.setOnLongClickListener(ConditionalLongClickListener(this, message, actionRunner))
        }
    }

    /**
     * Selection mode starts only from an empty selection; returns false if one is already active.
     * The row rebinds first, so handlers are installed with hasSelection already true.
     */
    fun selectMessage(message: Message2): Boolean {
        if (!hasSelection) {
            selectedMessages += message

            notifyDataSetChanged()

            // The action mode is started only when the context is a BaseAdActivity, and its bar is
            // painted with the accent color.
            actionMode = (context as? BaseAdActivity)?.startSupportActionMode(this@ChatMessageAdapter)

            (context as? BaseAdActivity)?.window?.decorView?.findViewById<View>(androidx.appcompat.R.id.action_mode_bar)?.setBackgroundColor(actionBarColor)
            actionMode?.title = "${context.getString(R.string.chat_selected)} ${selectedMessages.size}"

            return true
        }

        return false
    }

    /**
     * This removes the message if present or adds it otherwise. When the last one is removed,
     * finishing the action mode leads to onDestroyActionMode, which clears the state.
     */
    fun toggleSelection(message: Message2) {
        if (!selectedMessages.remove(message)) {
            selectedMessages += message
        }

        actionMode?.title = "${context.getString(R.string.chat_selected)} ${selectedMessages.size}"

        notifyDataSetChanged()

        if (!hasSelection) {
            actionMode?.finish()
        }
    }

    /**
     * The delete icon is wrapped before tinting, so the white tint applies to this menu item's
     * icon.
     */
    public override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode?.menuInflater?.inflate(R.menu.chat_multiselect, menu)

        menu?.findItem(R.id.action_delete)?.let { item ->
            val wrappedDrawable = DrawableCompat.wrap(item.icon)

            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.white))
            item.icon = wrappedDrawable
        }

        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    /**
     * Delete passes the selected ids to the context if it implements DeleteCallback, and then
     * finishes the mode, which clears the selection.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_delete -> {
                App.getApp(context).telegram
                (context as? MessageViewHolder.DeleteCallback)?.onDelete(selectedMessages.map { it.messageId }, false)

                actionMode?.finish()
            }
        }

        return true
    }

    /**
     * This is the only place the selection is fully cleared; the rebind then restores normal alpha
     * and long-click handlers on every row.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        selectedMessages.clear()

        notifyDataSetChanged()

        this.actionMode = null
    }
}
