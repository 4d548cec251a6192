/*
 * Lists the messages of one conversation whose transport_type is 1 in a grid, loaded through a
 * CursorLoader. onCreate reads thread_id from the intent, sets up the grid and a
 * MediaCursorAdapter, and then starts the loader, so threadId is already set when onCreateLoader
 * builds the URI. onLoadFinished swaps the new cursor into the adapter and switches between the
 * list and an empty-state view, and onLoaderReset detaches the cursor. onDestroy releases the
 * adapter's media player and clears its playing id.
 */
package com.soltetix.messenger.chat

import android.content.ContentUris
import android.database.Cursor
import android.os.Bundle
import android.view.View
import androidx.loader.app.LoaderManager
import androidx.loader.app.LoaderManager.LoaderCallbacks
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import app.ui3.BaseAdActivity
import app.chat.ui.MediaCursorAdapter
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.utils.EmptyListView
import com.soltetix.messenger.utils.OrientationGridLayoutManager
import messenger.messenger.messenger.messenger.R

class MediaActivity : BaseAdActivity(), LoaderCallbacks<Cursor> {
    /**
     * Falls back to 0 when the intent has no thread_id extra. It is read once in onCreate, before
     * initLoader, because onCreateLoader appends it to the thread URI.
     */
    var threadId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        threadId = intent.getLongExtra("thread_id", 0)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = OrientationGridLayoutManager(
            this,
            3,
            5
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = MediaCursorAdapter(this)
        // Id 1 equals LOADER_MESSAGES, which both callbacks check. initLoader reuses an existing
        // loader after a configuration change instead of querying again.
        LoaderManager.getInstance(this).initLoader(1, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val uri = ContentUris.withAppendedId(
            Provider.threadUri,
            threadId
        )
        // There is no projection and no sort order, so the columns and row order are whatever the
        // provider returns for this thread URI.
        return CursorLoader(
            this, uri, null, "transport_type=1",
            null, null
        )
    }

    override fun onDestroy() {
        // Both the view lookup and the cast are null-safe, so teardown still works if the list or
        // its adapter is absent.
        val adapter: MediaCursorAdapter? =
            findViewById<RecyclerView>(R.id.recyclerView)
                ?.adapter as? MediaCursorAdapter
        if (adapter != null) {
            // Release stops the player and frees it, and the adapter's fields are then cleared so
            // nothing in it refers to the released player.
            if (adapter.mediaPlayer != null) {
                adapter.mediaPlayer!!.release()
            }
            adapter.mediaPlayer = null
            adapter.playingMessageId = null
        }
        super.onDestroy()
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (loader.id == LOADER_MESSAGES) {
            if (data != null) {
                val adapter: MediaCursorAdapter =
                    findViewById<RecyclerView>(R.id.recyclerView).adapter as MediaCursorAdapter
                // Only the first cursor, delivered when the adapter has none yet, triggers the
                // scroll. Later reloads therefore keep the user's position. For example, a first
                // load of 12 rows scrolls to position 11.
                val scrollToBottom: Boolean = adapter.cursor == null
                adapter.changeCursor(data)
                if (scrollToBottom) {
                    findViewById<RecyclerView>(R.id.recyclerView)
                        .scrollToPosition(data.count - 1)
                }
            }
            // A null or closed cursor counts as zero rows, so the empty-state view is shown
            // instead of the list.
            val count = if (data == null || data.isClosed) {
                0
            } else {
                data.count
            }
            findViewById<RecyclerView>(R.id.recyclerView)
                .visibility = if (count == 0) View.GONE else View.VISIBLE
            if (count == 0) {
                findViewById<EmptyListView>(R.id.view_emptyList).showState(
                    R.drawable.no_media,
                    R.string.chat_media_noneTitle,
                    R.string.chat_media_none,
                    false
                )
            } else {
                findViewById<EmptyListView>(R.id.view_emptyList).visibility = View.GONE
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Detaches the cursor so the adapter stops reading it once the loader resets.
        if (loader.id == LOADER_MESSAGES) {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as MediaCursorAdapter)
                .changeCursor(null)
        }
    }

    companion object {
        const val LOADER_MESSAGES: Int = 1
    }
}
