/*
 * Shows the phone's contacts in a RecyclerView with search and an alphabet fast-scroll index, or,
 * when ARG_MODE is 1, a list without the index, the add button or ads. onBecameVisible and
 * filterContacts restart loader 1 with the current query in a Bundle. onCreateLoader turns that
 * query into a selection, and onLoadFinished deduplicates the cursor, sets ad positions, swaps the
 * cursor into adAdapter and updates the empty view and onCountChanged. In contacts mode, adAdapter
 * binds the rows and is wrapped by SectionedContactAdapter, which adds the query and section
 * index. Loader 2 reads one contact's numbers and then opens a chat directly or shows a picker.
 * onViewCreated must run before onActivityCreated or onBecameVisible, because it assigns both
 * lateinit adapters.
 */
package com.soltetix.messenger.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SectionIndexer

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soltetix.messenger.App
import com.soltetix.messenger.chat.ChatActivity

import com.soltetix.messenger.utils.EmptyListView
import fastscroll.app.fastscrollalphabetindex.AlphabetIndexFastScrollRecyclerView

import app.ui.AddContactClickListener
import app.ui.BaseFragment
import app.ui.ContactClickListener
import app.ui.ContactDetailDialog
import app.ui.ContactViewHolder

import app.ui2.ContactCursorHelper
import app.ui2.CursorAdAdapter
import app.ui2.CursorRecyclerAdapter
import app.ui2.DefaultSmsOverlay
import app.ui2.PhoneFormatter
import app.ui2.SearchAdapter

import java.util.Locale

import messenger.messenger.messenger.messenger.R

/**
 * Acts as its own loader callback, so every restartLoader call here routes results back to
 * onLoadFinished.
 */
class ContactListFragment : BaseFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    companion object {
        /**
         * Only the contacts mode has a name; the other mode is checked as the literal 1
         * throughout.
         */
        const val MODE_CONTACTS = 0
    }

    override fun getScreen() = App.AnalyticsEvent.TabContacts

    /**
     * Returns true when the back press was used to clear an active search, and false when there is
     * no query to clear.
     */
    override fun allowsBack(): Boolean {
        return if (adapter.query.isNotEmpty()) {
            adapter.query = ""
            true
        } else {
            false
        }
    }

    /**
     * Both adapters are assigned in onViewCreated, and reading them earlier throws
     * UninitializedPropertyAccessException. adAdapter owns the cursor, and adapter wraps it for
     * contacts mode.
     */
    private lateinit var adapter: SearchAdapter<RecyclerView.ViewHolder>
    private lateinit var adAdapter: CursorAdAdapter<RecyclerView.ViewHolder>

    private var mode = MODE_CONTACTS

    /**
     * Each getter looks the view up again on every access, and requireView throws once the view is
     * destroyed.
     */
    private val recyclerView get() = requireView().findViewById<AlphabetIndexFastScrollRecyclerView>(R.id.recyclerView)
    private val button_new get() = requireView().findViewById<View>(R.id.button_new)
    private val view_emptyList get() = requireView().findViewById<EmptyListView>(R.id.view_emptyList)

    /**
     * Receives the row count after deduplication, together with the query in effect at the time.
     */
    var onCountChanged: ((Int, String?) -> Unit)? = null

    /**
     * Null means no filter; filterContacts stores an empty term as null, never as "".
     */
    @JvmField var searchQuery: String? = null

    /**
     * Returns early when detached. Without permissions it shows fixed rows under an overlay and
     * does not query the contacts provider.
     */
    override fun onBecameVisible() {
        val context = this.context ?: return

        if (!App.getApp(context).hasRequiredPermissions()) {
            // Fill the list with placeholder rows and cover it with the default SMS overlay
            val columns = arrayOf(ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI)
            // Uses the same four Phone columns the row binder reads, so ContactViewHolder.bind can
            // work on these rows.
            val c = MatrixCursor(columns, 20)
            for (i in 0..19) {
                c.addRow(arrayOf<Any?>(0L, "John Doe$i", "+1-234-567890$i", null))
            }
            adAdapter.changeCursor(c)
            recyclerView.adapter?.notifyDataSetChanged()
            DefaultSmsOverlay((recyclerView.parent as ViewGroup).parent as ViewGroup, recyclerView.parent as View)
            return
        }

        // restartLoader replaces any running loader 1, so the new query argument always takes
        // effect.
        loaderManager.restartLoader(1, Bundle().apply { putString("LOADER_CONTACTS_SEARCH_QUERY", searchQuery) }, this)
        DefaultSmsOverlay.removeOverlay((recyclerView.parent as ViewGroup).parent as ViewGroup)
    }

    override fun getIconRes() = R.drawable.ic_contact
    override fun getTitleRes() = R.string.main_contacts

    /**
     * View types below 10 are created by CursorAdAdapter, and types 10 and up inflate contact rows
     * that open the contact through ContactClickListener.
     */
    class ContactItemAdapter(private val fragment: ContactListFragment, context: Context, headerAdPosition: Int, footerAdPosition: Int) : CursorAdAdapter<RecyclerView.ViewHolder>(context, null, headerAdPosition = headerAdPosition, footerAdPosition = footerAdPosition) {
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, cursor: Cursor) {
            (viewHolder as ContactViewHolder).apply {
                // The arrow icon shows only in mode 1 while a search is active.
                this.nextIcon?.visibility = if (fragment.mode == 1 && fragment.searchQuery != null) View.VISIBLE else View.GONE

                bind(cursor, isMember = false, isInvited = false)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType < 10) {
                super.onCreateViewHolder(parent, viewType)
            } else {
                ContactViewHolder(LayoutInflater.from(fragment.context).inflate(R.layout.listitem_contact, parent, false), false).apply {
                    this.nextIcon?.visibility = View.GONE
                    clickableRow.setOnClickListener(ContactClickListener(fragment, this))
                }
            }
        }
    }

    /**
     * Adds a SectionIndexer to the search wrapper, computing section letters from the cursor rows
     * of the wrapped adapter.
     */
    class SectionedContactAdapter<VH : RecyclerView.ViewHolder>(private val wrappedAdapter: CursorRecyclerAdapter<VH>, onQueryChanged: (newQuery: String) -> Unit) : SearchAdapter<VH>(wrappedAdapter, onQueryChanged), SectionIndexer {
        private val sectionStarts: MutableList<Int> = mutableListOf()

        /**
         * sectionStarts is filled only by getSections, so a call before it, or with an index past
         * the list, throws IndexOutOfBoundsException.
         */
        override fun getPositionForSection(sectionIndex: Int): Int {
            return sectionStarts[sectionIndex]
        }

        override fun getSectionForPosition(position: Int): Int {
            return 0 // TODO: Binary search
        }

        @Suppress("UNCHECKED_CAST")
        override fun getSections(): Array<Any> {
            val result = mutableListOf<String>()
            sectionStarts.clear()

            val count = wrappedAdapter.itemCount
            if (count > 0) {
                for (i in 0 until count) {
                    // Only view type 10 counts as a contact row here; other rows add no section.
                    if (getItemViewType(i) == 10) {
                        val cursor = wrappedAdapter.getCursorAt(i)
                        if (cursor != null) {
                            // A null or empty name produces "" as its own section, and Locale.ROOT
                            // keeps uppercasing independent of the device language.
                            val firstChar = (cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY))
                                    ?: "").let { if (it.isNotEmpty()) it[0].toString() else "" }.uppercase(Locale.ROOT)
                            // Only the first position of each letter is recorded, so a later row
                            // with the same letter adds nothing, even if it is not adjacent.
                            if (!result.contains(firstChar)) {
                                result.add(firstChar)
                                sectionStarts.add(i)
                            }
                        }
                    }
                }
            }

            return result.toTypedArray() as Array<Any>
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_contactlist, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Restored in onActivityCreated, so a search survives recreation.
        outState.putString("searchQuery", searchQuery)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // getInt returns 0 for a missing key, which equals MODE_CONTACTS; the fallback applies
        // only when arguments itself is null.
        mode = arguments?.getInt("ARG_MODE") ?: MODE_CONTACTS
        searchQuery = savedInstanceState?.getString("searchQuery")
        adapter.query = searchQuery ?: ""
        // Runs after the adapters exist, so the first load uses the restored query.
        onBecameVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mode = arguments?.getInt("ARG_MODE") ?: MODE_CONTACTS

        recyclerView.setHasFixedSize(true)
        // Ads sit at positions 2 and 7 except in mode 1 or for premium users, where -1 is passed
        // instead; onLoadFinished applies the same rule again with the search added.
        recyclerView.layoutManager = object : LinearLayoutManager(context) {}

        adAdapter = ContactItemAdapter(
                this,
                view.context,
                headerAdPosition = if (mode != 1 && !App.getApp(view.context).prefs.isPremium) 2 else -1,
                footerAdPosition = if (mode != 1 && !App.getApp(view.context).prefs.isPremium) 7 else -1
        )

        // Every query change from the search adapter reloads the contacts through filterContacts.
        adapter = SectionedContactAdapter(adAdapter) {
            filterContacts(it)
        }
        adapter.query = searchQuery ?: ""
        // Starts speech input under request code 1. When no recognizer is installed the exception
        // is swallowed and nothing happens.
        adapter.onClose = {
            try {
                startActivityForResult(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM), 1)
            } catch (e: ActivityNotFoundException) {
            }
        }

        // Mode 1 attaches adAdapter directly, so it has no search field or section index.
        recyclerView.adapter = if (mode == MODE_CONTACTS) adapter else adAdapter

        recyclerView.setIndexBarVisibility(mode == MODE_CONTACTS)
        recyclerView.setIndexBarTransparentValue(0f)
        recyclerView.setIndexBarTextColor(R.color.textLight)

        if (mode == MODE_CONTACTS) {
            // Init new contact button
            button_new.visibility = View.VISIBLE
            button_new.setOnClickListener(AddContactClickListener(this))
        } else {
            button_new.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the speech request; it is unrelated to loader id 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // The first recognized phrase becomes the query; a missing result list clears the
            // query instead.
            adapter.query = matches?.get(0) ?: ""
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun filterContacts(searchTerm: String) {
        // Returns without changes when detached from an activity.
        val activity = this.activity ?: return

        searchQuery = if (searchTerm.isEmpty()) null else searchTerm

        if (!TextUtils.isEmpty(searchTerm)) {
            App.logEvent(activity, App.AnalyticsEvent.SearchContacts)
        }

        // Without permissions the query is still stored, but no load happens, so the fixed rows
        // from onBecameVisible remain.
        if (App.getApp(activity).hasRequiredPermissions()) {
            loaderManager.restartLoader(1, Bundle().apply { putString("LOADER_CONTACTS_SEARCH_QUERY", if (TextUtils.isEmpty(searchTerm)) null else searchTerm) }, this)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return when (id) {
            1 -> {
                // Loader 1 keeps only contacts that have a phone number. With the query "an", the
                // selection adds a case-insensitive LIKE with the argument "%an%", which matches
                // "Jane" and "ANNA".
                var query = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1"
                val searchQuery = args?.getString("LOADER_CONTACTS_SEARCH_QUERY")

                val queryParams = if (searchQuery != null) {
                    query += " AND lower(${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}) LIKE lower(?)"

                    // The term is passed as a bound argument, not spliced into the SQL, but % and
                    // _ in it still act as LIKE wildcards.
                    arrayOf("%$searchQuery%")
                } else null

                ContactCursorHelper.buildContactsQuery(requireContext(), query, queryParams)
            }
            else -> {
                // Resolve phone numbers
                CursorLoader(requireContext(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_URI),
                        "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} = ${args!!.getLong("LOADER_CONTACT_PHONENUMBERS_CONTACT_ID")}", null, null)
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // A null cursor is logged and ignored, so the list keeps its previous contents.
        if (data == null) {
            App.logError("ContactListFragment.onLoadFinished", Exception("Loader ${loader.id} returned no data"))
            return
        }

        when (loader.id) {
            1 -> {
                val searchQuery = this.searchQuery
                // In mode 1, a query that matches Patterns.PHONE becomes an extra row with id -1
                // whose name and number are both the query, so it can be messaged even if it is
                // not a saved contact.
                val matrix = if (mode == 1 && searchQuery != null && Patterns.PHONE.matcher(searchQuery).matches()) {
                    // Special case: Phone number pattern

                    arrayOf<Any?>(-1, searchQuery, searchQuery, null)
                } else {
                    null
                }

                val dedupData = ContactCursorHelper.deduplicateContacts(data, matrix)

                adAdapter.apply {
                    // Ads are hidden in mode 1, during a search, and for premium users; otherwise
                    // they go at positions 2 and 7.
                    setHeaderAdPosition(if (mode == 1 || this@ContactListFragment.searchQuery != null || App.getApp(requireContext()).prefs.isPremium) {
                        -1
                    } else {
                        2
                    })
                    setFooterAdPosition(if (mode == 1 || this@ContactListFragment.searchQuery != null || App.getApp(requireContext()).prefs.isPremium) {
                        -1
                    } else {
                        7
                    })

                    changeCursor(dedupData)
                }

                // Notifies whichever adapter is attached, which may be the wrapper rather than
                // adAdapter.
                recyclerView.adapter?.notifyDataSetChanged()

                if (dedupData.count > 0) {
                    view_emptyList.visibility = View.GONE
                } else {
                    // An empty result with no query shows the mode's empty-list art; with a query
                    // it shows a no-results state with no title.
                    if (searchQuery.isNullOrEmpty()) {
                        view_emptyList.showState(if (mode == MODE_CONTACTS) R.drawable.no_contacts else R.drawable.no_contacts2, if (mode == MODE_CONTACTS) R.string.main_contacts_emptyTitle else R.string.main_contacts_emptyTitle2, if (mode == MODE_CONTACTS) R.string.main_contacts_emptyText else R.string.main_contacts_emptyText2)
                    } else {
                        view_emptyList.showState(R.drawable.no_search, 0, R.string.main_noSearchResults)
                    }
                }

                onCountChanged?.invoke(dedupData.count, this.searchQuery)
            }
            2 -> {
                // Show number picker, open chat or do nothing depending on the amount of results
                val set = mutableSetOf<String>()

                var name = ""
                var photoUri: String? = null
                // The cursor starts before the first row, so moveToNext visits every row. The name
                // and photo come from the first row only.
                while (data.moveToNext()) {
                    if (data.position == 0) {
                        name = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                        photoUri = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI))
                    }

                    // Numbers are normalized to E.164 before being added to the set, so different
                    // spellings of the same number count once.
                    set += PhoneFormatter.toE164(requireContext(), data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
                }

                // One distinct number opens the chat directly, none does nothing, and several open
                // a picker that calls openChat with the chosen number.
                when (set.size) {
                    1 -> {
                        openChat(set.elementAt(0))
                    }
                    0 -> {
                        // Do nothing
                    }
                    else -> {
                        // Show dialog
                        ContactDetailDialog(requireContext(), set.toTypedArray(), name, photoUri) { openChat(it) }.show()
                    }
                }
            }
        }
    }

    /**
     * Opens ChatActivity with an smsto URI and copies the host activity's intent extras; does
     * nothing when detached.
     */
    fun openChat(phoneNumber: String) {
        context?.let { context ->
            context.startActivity(Intent(context, ChatActivity::class.java).setData(Uri.parse("smsto:$phoneNumber")).putExtras(activity?.intent ?: Intent()))
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the cursor from adAdapter when loader 1 is reset, and notifies the list only while
        // the view exists, since the recyclerView getter needs it.
        if (loader.id == 1) {
            adAdapter.changeCursor(null)
            if (view != null) recyclerView.adapter?.notifyDataSetChanged()
        }
    }
}
