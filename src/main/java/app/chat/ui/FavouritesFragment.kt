/*
 * Shows a conversation's favourite messages in a list and, when the "showSearch" argument is true,
 * a search bar that highlights and steps through matching messages. A cursor loader with id 1
 * queries the favourites URI for the host activity's thread and hands each result to the
 * ChatMessageAdapter, which also toggles the empty-state view. The search bar scans that same
 * adapter cursor, so matches reflect whatever rows were last loaded. Typed or spoken text flows
 * through one TextWatcher, which rebuilds the match list and the up/down buttons use it to move
 * between matches.
 */
package app.chat.ui

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.PorterDuff
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import app.messages.model.Message2 as Message
import com.soltetix.messenger.chat.FavouritesActivity
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.utils.ConversationContactCache
import com.soltetix.messenger.utils.EmptyListView
import messenger.messenger.messenger.messenger.R
import java.util.Locale

class FavouritesFragment : Fragment(R.layout.fragment_favourites), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onViewCreated, so it must not be touched before the view exists.
     */
    lateinit var adapter: ChatMessageAdapter
    private var searchQuery = ""
    /**
     * Adapter positions of messages whose body contains the current query, in ascending order.
     */
    private val matchPositions = ArrayList<Int>()
    /**
     * Position of the match currently scrolled to, or -1 when no search is active.
     */
    private var currentMatch = -1

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 matches the speech recognizer launched from the microphone button. The
        // first recognition result is written into the search field, which runs the TextWatcher
        // search.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val searchView = requireView().findViewById<android.widget.EditText>(R.id.editText_search)
            val spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.get(0)
            searchView.setText(spokenText)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val context = context!!
        // Thread id 0 is used when the host is not a FavouritesActivity.
        val uri = Provider.getFavouritesUri((activity as? FavouritesActivity)?.threadId ?: 0L)
        return CursorLoader(context, uri, null, null, null, null)
    }

    override fun onDestroyView() {
        // Releases any voice-message player and clears the playing id so playback does not
        // continue after the list's view is gone.
        adapter.mediaPlayer?.release()
        adapter.mediaPlayer = null
        adapter.playingMessageId = 0
        super.onDestroyView()
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (loader.id == 1) {
            if (data != null) {
                adapter.changeCursor(data)
                // Scrolls to the last row so the newest favourite is shown first.
                requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).scrollToPosition(data.count - 1)
            }
            // A closed or null cursor counts as empty and hides the list.
            val count = if (data == null || data.isClosed) 0 else data.count
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).visibility = if (count == 0) View.GONE else View.VISIBLE

            if (count == 0) {
                // Thread id 0 gets the "no favourites" state, and a specific thread gets the hint
                // state.
                if (((activity as? FavouritesActivity)?.threadId ?: 0L) == 0L)
                    requireView().findViewById<EmptyListView>(R.id.view_emptyList).showState(R.drawable.no_favourites, R.string.favourites_title, R.string.favourites_none)
                else
                    requireView().findViewById<EmptyListView>(R.id.view_emptyList).showState(R.drawable.favourites, R.string.favourites_none, R.string.favourites_hint)
            } else {
                requireView().findViewById<EmptyListView>(R.id.view_emptyList).visibility = View.GONE
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        if (loader.id == 1) {
            // Drops the adapter's reference to the cursor the loader is about to close.
            adapter.changeCursor(null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup recyclerview
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(view.context)
        // When hosted outside a FavouritesActivity, the adapter uses the activity's action bar
        // items.
        val useActivityActionBarItems = activity !is FavouritesActivity
        adapter = ChatMessageAdapter(view.context, false, useActivityActionBarItems)
        (activity as? FavouritesActivity)?.run {
            // Falls back to an empty contact when the cache has none for this thread.
            adapter.contact = getApp().conversationContactCache.getContact(threadId) ?: ConversationContactCache.Contact("", "")
            adapter.actionBarColor = ContextCompat.getColor(this, R.color.chat00)
            adapter.heartEmptyIcon.setColorFilter(adapter.actionBarColor, PorterDuff.Mode.SRC_IN)
            adapter.heartFullIcon.setColorFilter(adapter.actionBarColor, PorterDuff.Mode.SRC_IN)
        }
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter = adapter

        // Load data from database
        LoaderManager.getInstance(this).initLoader(1, null, this)

        // Check if search is available
        if (arguments?.getBoolean("showSearch") != true) return

        // Show search UI
        requireView().findViewById<View>(R.id.layout_search).visibility = View.VISIBLE

        // Listen to text entered in search field
        requireView().findViewById<android.widget.EditText>(R.id.editText_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button shows only for non-blank text, and the microphone button shows
                // only when the field is blank.
                requireView().findViewById<View>(R.id.button_clearSearch).visibility = if (s != null && !s.isBlank()) View.VISIBLE else View.GONE
                requireView().findViewById<View>(R.id.button_microphone).visibility = if (s != null && !s.isBlank()) View.GONE else View.VISIBLE
                // Skips the rescan when the text is unchanged, so repeated callbacks do not reset
                // the match state.
                if (s.toString() == searchQuery) return
                searchQuery = s.toString()

                val query = searchQuery.lowercase(Locale.ROOT)
                matchPositions.clear()

                // Queries shorter than two characters end the search and remove highlighting
                // instead of matching almost every message.
                if (query.length >= 2) {
                    adapter.cursor?.run {
                        // Walks every cursor row and builds a message from the row at each
                        // position. The match is a case-insensitive substring test on the body
                        // using ROOT-locale lowercasing.
                        if (count > 0) (0 until count).forEach { index ->
                            if (moveToPosition(index)) {
                                val bodyText = Message(this).body
                                if (bodyText != null && bodyText.lowercase(Locale.ROOT).contains(query, false))
                                    matchPositions.add(index)
                            }
                        }
                    }

                    // Find first matching message
                    if (matchPositions.isNotEmpty() && !matchPositions.contains(currentMatch)) {
                        currentMatch = matchPositions.first()
                        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).scrollToPosition(currentMatch)
                    }

                    adapter.searchQuery = searchQuery
                } else {
                    currentMatch = -1
                    adapter.searchQuery = null
                }

                // Rebinds every row so the highlight follows the new query.
                adapter.notifyDataSetChanged()
                // Up and down are shown only when there is more than one match to step between.
                requireView().findViewById<View>(R.id.button_up).visibility = if (matchPositions.size > 1) View.VISIBLE else View.GONE
                requireView().findViewById<View>(R.id.button_down).visibility = if (matchPositions.size > 1) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Control buttons
        requireView().findViewById<View>(R.id.button_up).setOnClickListener { v ->
            val currentIndex = matchPositions.indexOf(currentMatch)
            // Steps to the previous match and wraps from the first to the last. For example, with
            // matches [2, 5, 9] and currentMatch 2, it moves to 9.
            currentMatch = matchPositions[if (currentIndex == 0) matchPositions.size - 1 else currentIndex - 1]
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).scrollToPosition(currentMatch)
        }
        requireView().findViewById<View>(R.id.button_down).setOnClickListener { v ->
            val currentIndex = matchPositions.indexOf(currentMatch)
            // Steps to the next match and wraps from the last to the first. For example, with
            // matches [2, 5, 9] and currentMatch 9, it moves to 2.
            currentMatch = matchPositions[if (currentIndex + 1 == matchPositions.size) 0 else currentIndex + 1]
            requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).scrollToPosition(currentMatch)
        }
        requireView().findViewById<View>(R.id.button_clearSearch).visibility = if (requireView().findViewById<android.widget.EditText>(R.id.editText_search).text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        // Clearing the text runs the TextWatcher, which resets the search.
        requireView().findViewById<View>(R.id.button_clearSearch).setOnClickListener { requireView().findViewById<android.widget.EditText>(R.id.editText_search).editableText.clear() }
        requireView().findViewById<View>(R.id.button_microphone).visibility = if (requireView().findViewById<android.widget.EditText>(R.id.editText_search).text.isNullOrEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.button_microphone).setOnClickListener {
            // The result arrives in onActivityResult under request code 1.
            startActivityForResult(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 1)
        }
    }

    companion object {
        const val NO_FLAG = 0
    }
}
