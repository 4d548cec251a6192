/*
 * Shows one conversation's messages in a RecyclerView fed by a CursorLoader on the thread's
 * provider URI, and keeps the list anchored near the bottom as new data arrives. Each loaded
 * cursor passes through updateCursor into the adapter, and then a scroll task runs using
 * lastScrollPosition and lastScrollOffset. The scroll listener keeps those two values current, and
 * saved state carries them across recreation. The adapter is created in onViewCreated and attached
 * in onActivityCreated, so the public methods that touch it must not run before the view exists.
 * Local broadcasts, received only between onStart and onStop, either reset the scroll anchor or
 * rebind the list, and searchMessages marks matching rows for in-chat search.
 */
package com.soltetix.messenger.chat

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.util.Patterns
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui3.ChatHost
import app.chat.ui.ChatActionClickListener
import app.chat.ui.ChatBaseActivity
import app.chat.ui.ChatLayoutChangeListener
import app.chat.ui.ChatMessageAdapter
import app.chat.ui.ChatRefreshAction
import app.chat.ui.ChatTextHandler
import app.chat.ui.DismissDialogAction
import app.chat.ui.NavClickListener
import app.chat.ui.ScrollRestoreRunnable
import app.chat.ui.StickerSelectAction
import app.chat.ui.StickerSelectedHandler
import com.google.android.exoplayer2.ui.spherical.b_2
import com.soltetix.messenger.App
import com.soltetix.messenger.NotificationService
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.utils.ConversationContactCache
import com.soltetix.messenger.utils.LeftSwipeRecyclerView
import app.chat.dispatch.ActionRunnable
import messenger.messenger.messenger.messenger.R
import app.messages.model.Message2 as Message
import app.ui2.SayHelloView
import java.util.Date
import java.util.Locale

class ChatMessagesFragment : Fragment(R.layout.fragment_chat_messages), LoaderManager.LoaderCallbacks<Cursor> {
    companion object {
        const val loaderId = 0
    }

    /**
     * Created in onViewCreated; because it is lateinit, reading it before then throws.
     */
    lateinit var adapter: ChatMessageAdapter

    /**
     * Adapter position of the last visible item, or -1 when unknown; -1 makes the scroll listener
     * recompute it on its next callback even without vertical movement.
     */
    @JvmField var lastScrollPosition = -1
    @JvmField var lastScrollOffset = 0
    var lastMessageIncoming = false
    private var showSuggestions = true

    val scrollToBottomTask = ScrollRestoreRunnable(this, 1)

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Recompute only on a vertical scroll or when the position is unknown, so purely
            // horizontal movement keeps the saved anchor.
            if ((dy != 0) || (lastScrollPosition == -1)) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                lastScrollPosition = layoutManager.findLastVisibleItemPosition()
                val currentView = layoutManager.findViewByPosition(lastScrollPosition)
                // Distance from the last visible item's top to the list's bottom edge: for a 1000
                // px list whose last visible row starts at 900 px this is 100, and with no view
                // found it is the full height.
                lastScrollOffset = recyclerView.height - (currentView?.top ?: 0)
            }
            val buttonScrollToBottom = requireView().findViewById<ImageButton>(R.id.button_scrollToBottom)
            // The button hides once the last row is visible: with 50 items it shows until position
            // 49 is reached, and an empty list gives -1 >= -1, so it stays hidden.
            buttonScrollToBottom.visibility = if (lastScrollPosition >= adapter.itemCount - 1) View.GONE else View.VISIBLE
        }
    }

    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val activity = activity ?: return
            // A missing thread_id extra reads as 0. On a match, the anchor is marked unknown so
            // the next scroll callback recomputes it.
            if ((activity is ChatBaseActivity) && (intent.getLongExtra("thread_id", 0) == activity.threadId)) {
                lastScrollPosition = -1
            }
        }
    }

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Acts only on the final progress report, 100, for either of the two named resources;
            // refreshMessages with no thread rebinds the rows without reloading.
            if ((intent.action == "com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS") && ((intent.getStringExtra("com.soltetix.messenger.EXTRA_RES") == "emojione_android.ttf") || (intent.getStringExtra("com.soltetix.messenger.EXTRA_RES") == "animated.zip")) && (intent.getIntExtra("com.soltetix.messenger.EXTRA_PROGRESS", -1) == 100)) {
                refreshMessages()
            }
        }
    }

    /**
     * Cursor positions of rows matching the current search, in ascending order because
     * searchMessages walks the cursor from the first row.
     */
    @JvmField val matchPositions = mutableListOf<Int>()
    /**
     * Cursor position of the highlighted match, or -1 once the search is cleared; it can hold a
     * position that is no longer in matchPositions.
     */
    @JvmField var currentMatch = -1

    val matchCount: Int
        get() = matchPositions.size

    // Reloads the given thread, or only rebinds the list when no thread is given
    fun refreshMessages(threadId: Long = 0) {
        // Only a positive id restarts the loader, and the bundle key matches what onCreateLoader
        // reads; 0 or a negative id just rebinds the current rows.
        if (threadId > 0) {
            App.logDebug("ChatMessagesFragment.reload", "Restarting loader for thread $threadId")
            val loaderArgs = Bundle()
            loaderArgs.putLong("threadId", threadId)
            LoaderManager.getInstance(this).restartLoader(1, loaderArgs, this)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    fun scheduleScrollToBottom(delayMs: Long) {
        // A positive delay posts the action on the list, and nothing happens if the view is
        // already gone; otherwise the anchor is cleared and the scroll task runs at once.
        if (delayMs > 0) {
            view?.findViewById<LeftSwipeRecyclerView>(R.id.recyclerView)?.postDelayed(ActionRunnable(this, 2), delayMs)
        } else {
            lastScrollPosition = -1
            scrollToBottomTask.run()
        }
    }

    // Collects the positions of messages containing the query and returns the "current / total" label
    fun searchMessages(s: String?): String {
        val query = s?.lowercase(Locale.ROOT)
        matchPositions.clear()
        // A null or one-character query clears the search rather than matching nearly every row.
        if ((query != null) && (query.length >= 2)) {
            adapter.cursor?.let { cursor ->
                val n = cursor.count
                for (i in 0 until n) {
                    // Each row is turned into a Message and its lowercased body is compared; a row
                    // with a null body never matches. The walk leaves the adapter's cursor on its
                    // last row.
                    if (cursor.moveToPosition(i)) {
                        val message = Message(cursor)
                        val messageText = message.body?.lowercase(Locale.ROOT)
                        if (messageText?.contains(query) == true) {
                            matchPositions.add(i)
                        }
                    }
                }
            }
            // A current match that still matches is kept, so refining the query does not jump;
            // otherwise the first match becomes current and is scrolled into view. With no
            // matches, currentMatch is left unchanged.
            if ((matchPositions.size > 0) && (!matchPositions.contains(currentMatch))) {
                currentMatch = matchPositions.first()
                requireView().findViewById<LeftSwipeRecyclerView>(R.id.recyclerView).scrollToPosition(currentMatch)
            }
            adapter.searchQuery = s
        } else {
            currentMatch = -1
            adapter.searchQuery = null
        }
        adapter.notifyDataSetChanged()
        return matchCounterText
    }

    val matchCounterText: String
        get() = "${matchPositions.indexOf(currentMatch) + 1} / ${matchPositions.size}"

    fun setTintColor(color: Int) {
        adapter.actionBarColor = color
        // SRC_IN replaces each icon's colour with the tint while keeping its shape; the rebind
        // then redraws the rows with the new colour.
        adapter.heartEmptyIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        adapter.heartFullIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        refreshMessages()
    }

    fun setContact(contact: ConversationContactCache.Contact) {
        adapter.contact = contact
        refreshMessages()
    }

    fun updateCursor(newCursor: Cursor?) {
        // Read from the new cursor before the swap: true only when it has rows and the last one
        // has type 1, so a null or empty cursor gives false.
        lastMessageIncoming = (newCursor?.moveToLast() == true) && (Message(newCursor).type == 1)
        val wasNoScroll = lastScrollPosition == -1
        adapter.swapCursor(newCursor)
        if (newCursor != null) {
            // If the anchor was unknown before the swap but got set during it, it is cleared
            // again, so the scroll task treats this load as having no saved position.
            if (wasNoScroll && (lastScrollPosition != -1)) {
                lastScrollPosition = -1
            }
            scrollToBottomTask.run()
        }
        val activity = activity as? ChatActivity
        activity?.updateQuickReply()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity ?: return
        // Restores the anchor written by onSaveInstanceState, falling back to an unknown position
        // and a zero offset on first creation.
        lastScrollPosition = if ((savedInstanceState != null) && savedInstanceState.containsKey("ChatMessagesFragment.KEY_LAST_SCROLL_POSITION")) {
            savedInstanceState.getInt("ChatMessagesFragment.KEY_LAST_SCROLL_POSITION")
        } else -1
        lastScrollOffset = if ((savedInstanceState != null) && savedInstanceState.containsKey("ChatMessagesFragment.KEY_LAST_SCROLL_OFFSET")) {
            savedInstanceState.getInt("ChatMessagesFragment.KEY_LAST_SCROLL_OFFSET")
        } else 0
        val recyclerView = requireView().findViewById<LeftSwipeRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter already exists here because onViewCreated runs before this callback.
        recyclerView.adapter = adapter
        recyclerView.itemAnimator?.moveDuration = 0
        if (activity is ChatHost) recyclerView.setOnClickListener(NavClickListener(activity, 1))
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnLayoutChangeListener(ChatLayoutChangeListener(this))
        requireView().findViewById<ImageButton>(R.id.button_scrollToBottom).setOnClickListener(ChatActionClickListener(this, 0))
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Missing args give thread 0. The id is appended to Provider.threadUri, and the null
        // projection, selection and sort order leave columns and ordering to the provider.
        val threadId = args?.getLong("threadId") ?: 0
        App.logDebug("ChatMessagesFragment.onCreateLoader", "Loading messages in thread $threadId")
        return CursorLoader(
            requireActivity(),
            ContentUris.withAppendedId(Provider.threadUri, threadId),
            null,
            null,
            null,
            null
        )
    }

    override fun onDestroyView() {
        // Released here so that playback does not outlive the rows; clearing playingMessageId
        // means no row shows as playing when a new view binds the adapter again.
        adapter.mediaPlayer?.release()
        adapter.mediaPlayer = null
        adapter.playingMessageId = 0
        super.onDestroyView()
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        // A null result is logged and ignored, leaving the previous cursor in the adapter.
        if (cursor == null) {
            App.logError("ChatMessagesFragment.onLoadFinished", Exception("Loader ${loader.id} returned no data"))
            return
        }
        val activity = activity ?: return
        updateCursor(cursor)
        val numItems = if (cursor.isClosed) {
            0
        } else {
            cursor.count
        }
        // When the thread is empty inside a ChatHost, the action is posted on the list 50 ms
        // later.
        if ((numItems == 0) && (activity is ChatHost)) {
            view?.findViewById<LeftSwipeRecyclerView>(R.id.recyclerView)?.postDelayed(b_2(this, 3), 50)
        }
        // Suggestions are considered only on the first load that reaches this point while
        // attached; the flag is cleared afterwards whatever was shown.
        if (showSuggestions) {
            val activity = activity
            if (activity is ChatActivity) {
                val hasText = (activity.intent.getCharSequenceExtra(Intent.EXTRA_TEXT) ?: activity.intent.getStringExtra("sms_body")) != null
                @Suppress("deprecation")
                val hasStream = activity.intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) != null
                val isPhone = Patterns.PHONE.matcher(activity.address).matches()
                // Proceeds only when the chat was not opened with shared text, an sms_body or a
                // stream, and the address matches the phone-number pattern.
                if (!hasText && !hasStream && isPhone) {
                    val view = if (activity.findViewById<FrameLayout>(R.id.layout_extra).childCount > 0) {
                        activity.findViewById<FrameLayout>(R.id.layout_extra).getChildAt(0)
                    } else null
                    // With messages present, an inline greeting view is removed, and a dialog may
                    // offer the same choices instead.
                    if (numItems > 0) {
                        if (view is SayHelloView) {
                            activity.removeExtraView()
                        }
                        if (activity.getApp().getStickerManager().shouldImportAssets()) {
                            val manager = activity.getApp().getStickerManager()
                            // The dialog appears on at most three distinct days: the count must be
                            // under 3, and the stored date string must differ from today's in
                            // App.fileDateFormat.
                            val showSuggestDialog = (manager.prefs.getInt("suggestDialogDaysShown", 0) < 3) && (App.fileDateFormat.format(Date()) != manager.prefs.getString("suggestDialogShown", null))
                            if (showSuggestDialog) {
                                val suggestView = SayHelloView(activity)
                                // The counter and the date are stored only when the view is
                                // visible and the dialog was actually shown.
                                if (suggestView.visibility != View.GONE) {
                                    val suggestDialog = AlertDialog.Builder(activity, 0).setView(suggestView).show()
                                    suggestView.onClose = DismissDialogAction(suggestDialog)
                                    suggestView.onEmoji = EmojiSelectedHandler(suggestDialog, activity)
                                    suggestView.onSticker = StickerSelectedHandler(suggestDialog, activity)
                                    val dm = activity.getApp().getStickerManager()
                                    dm.prefs.edit()
                                        .putInt("suggestDialogDaysShown", dm.prefs.getInt("suggestDialogDaysShown", 0) + 1)
                                        .putString("suggestDialogShown", App.fileDateFormat.format(Date()))
                                        .apply()
                                }
                            }
                        }
                    } else if (view !is SayHelloView) {
                        // An empty thread gets an inline greeting unless layout_extra's first
                        // child or any extra view already is one, so reloads do not stack copies.
                        if (activity.extraViews.none { it is SayHelloView }) {
                            val suggestView = SayHelloView(activity)
                            if (suggestView.visibility != View.GONE) {
                                // Converts 50 dp of top padding to pixels, for example 150 px at
                                // density 3.
                                suggestView.setPadding(0, (50 * suggestView.resources.displayMetrics.density).toInt(), 0, 0)
                                suggestView.onClose = ChatRefreshAction(activity)
                                suggestView.onEmoji = ChatTextHandler(activity)
                                suggestView.onSticker = StickerSelectAction(activity)
                                activity.addExtraView(suggestView)
                            }
                        }
                    }
                }
            }
            showSuggestions = false
        }
        if (activity is ChatBaseActivity) {
            // Marks the thread as read through NotificationService; any exception from starting
            // the service is discarded, so the load callback still completes.
            try {
                activity.startService(
                    Intent(activity, NotificationService::class.java)
                        .setAction("com.soltetix.messenger.ACTION_MARK_AS_READ")
                        .setData(ContentUris.withAppendedId(Provider.threadUri, activity.threadId))
                )
            } catch (e: Exception) {
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        updateCursor(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("ChatMessagesFragment.KEY_LAST_SCROLL_POSITION", lastScrollPosition)
        outState.putInt("ChatMessagesFragment.KEY_LAST_SCROLL_OFFSET", lastScrollOffset)
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so broadcasts that arrive while the fragment is
        // stopped are never seen.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(smsReceiver, IntentFilter().apply {
            addAction("com.soltetix.messenger.ACTION_SMS_RECEIVED")
            addAction("com.soltetix.messenger.ACTION_MMS_RECEIVED")
        })
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(downloadReceiver, IntentFilter("com.soltetix.messenger.ResourceDownloadService.ACTION_DOWNLOAD_PROGRESS"))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(smsReceiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(downloadReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ChatMessageAdapter(view.context, true, false)
    }
}
