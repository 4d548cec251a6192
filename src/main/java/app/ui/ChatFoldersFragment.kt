/*
 * Hosts a conversation list and three tab fragments behind a bottom navigation bar, switching
 * visibility between the list and a fragment container. A cursor loader over Provider.threadsUri
 * turns each row into a Message2 for ConversationAdapter. A local broadcast from
 * ConversationContactCache rebinds the rows once contact names are available. The receiver is
 * registered in onViewCreated and unregistered in onDestroyView, so it is active only while the
 * view exists.
 */
package app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.games.GamesFragment
import app.messages.model.Message2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.soltetix.messenger.App
import com.soltetix.messenger.db.Provider
import com.soltetix.messenger.main.ContactListFragment
import com.soltetix.messenger.sticker.StickerStoreFragment
import com.soltetix.messenger.utils.ConversationContactCache
import messenger.messenger.messenger.messenger.R

/**
 * The main screen's content: the conversations, and the tabs (contacts, stickers, games) behind the bottom navigation.
 * Item 0 is the conversation list; item i > 0 shows tabs[i - 1].
 */
class ChatFoldersFragment : Fragment(R.layout.fragment_chat_folders), LoaderManager.LoaderCallbacks<Cursor> {

    companion object {
        const val DEFAULT_BADGE_COUNT = 0
    }

    /**
     * lazy builds the three tab fragments once per fragment instance, so switching tabs reuses the
     * same instances.
     */
    private val tabs: List<BaseFragment> by lazy { listOf(ContactListFragment(), StickerStoreFragment(), GamesFragment()) }
    private val adapter = ConversationAdapter()
    /** Rebinds the rows when the conversation contacts have been loaded. */
    private val contactsLoaded = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        val navigation = view.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        navigation.menu.add(0, 0, 0, R.string.main_chats).setIcon(R.drawable.ic_chats)
        // Ids and order start at 1, so item i + 1 maps back to tabs[i]. For example, GamesFragment
        // at index 2 gets id 3.
        tabs.forEachIndexed { i, tab -> navigation.menu.add(0, i + 1, i + 1, tab.getTitleRes()).setIcon(tab.getIconRes()) }
        // Returning true keeps the tapped item marked as selected.
        navigation.setOnItemSelectedListener { selectTab(it.itemId); true }
        // Loader id 0 survives configuration changes and delivers its cursor to onLoadFinished.
        LoaderManager.getInstance(this).initLoader(0, null, this)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(contactsLoaded, IntentFilter(ConversationContactCache.ACTION_FINISHED))
    }

    override fun onDestroyView() {
        // Unregistering before the view is torn down stops a late broadcast from rebinding an
        // adapter whose RecyclerView is gone.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(contactsLoaded)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Posted to the view's message queue, so it runs after onResume returns rather than inside
        // it.
        view?.post(BottomNavSelectRunnable(this))
    }

    fun selectTab(itemId: Int) {
        // Returns without effect when called before onCreateView or after onDestroyView.
        val view = view ?: return
        view.findViewById<View>(R.id.recyclerView).visibility = if (itemId == 0) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.fragment).visibility = if (itemId == 0) View.GONE else View.VISIBLE
        // For item 0 only the visibility changes; the last tab fragment stays attached in the
        // hidden container.
        if (itemId == 0) return
        val tab = tabs[itemId - 1]
        // commitNow applies the replace at once, so the tab is attached before onBecameVisible is
        // called on it.
        childFragmentManager.beginTransaction().replace(R.id.fragment, tab).commitNow()
        // Only tabs that report a screen name are logged.
        tab.getScreen()?.let { App.logEvent(requireContext(), it) }
        tab.onBecameVisible()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> = CursorLoader(requireContext(), Provider.threadsUri, null, null, null, null)

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val messages = ArrayList<Message2>()
        // A cursor may be delivered again after being read, so it is rewound to before the first
        // row. A null cursor leaves an empty list.
        data?.moveToPosition(-1)
        while (data != null && data.moveToNext()) messages.add(Message2(data))
        // The whole list is replaced and redrawn; there is no per-item diff.
        adapter.messages = messages
        adapter.notifyDataSetChanged()
    }

    /**
     * The adapter keeps Message2 copies, not the cursor, so nothing has to be released when the
     * loader resets.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {}

    class ConversationAdapter : RecyclerView.Adapter<ChatViewHolder>() {
        var messages: List<Message2> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_chat, parent, false))

        override fun onBindViewHolder(holder: ChatViewHolder, position: Int) = holder.bind(messages[position])

        override fun getItemCount() = messages.size
    }
}
