/*
 * Lists device contacts that have a phone number so the user can pick friends to invite. A
 * CursorLoader queries the phone provider, onLoadFinished deduplicates the rows and swaps them
 * into the adapter, and each row is bound with its invited-before and selected flags. Row invite
 * buttons get a SelectionClickListener holding this activity and the holder. selectedIds is the
 * shared pick list, and updateCounter redraws the count and gates the send button from it. The
 * intent extras are read first because the binding code depends on rewardMode and invitedBefore.
 */
package com.soltetix.messenger.premium

import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui3.BaseAdActivity
import com.soltetix.messenger.utils.EmptyListView
import app.ui2.ContactCursorHelper
import app.ui2.CursorRecyclerAdapter
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.wifidirect.ButtonClickListener
import app.games.SelectionClickListener
import androidx.loader.app.LoaderManager
import messenger.messenger.messenger.messenger.R
import app.ui.ContactViewHolder

class InviteFriendsActivity : BaseAdActivity(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Contact IDs currently picked. Binding checks it with contains, a linear scan, and nothing
     * here stops the same ID being added twice.
     */
    @JvmField
    val selectedIds = ArrayList<Long>()

    /**
     * This must be assigned before any row binds, or reading it throws. onCreate sets it before
     * the loader starts, so that order has to be kept.
     */
    lateinit var invitedBefore: Array<Long>

    /**
     * In reward mode, earlier invites are marked and sending needs at least minCount picks.
     * Otherwise one pick is enough.
     */
    @JvmField
    var rewardMode: Boolean = true

    @JvmField
    var minCount: Int = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.rewardMode = intent.getBooleanExtra(InviteFriendsActivity.EXTRA_MODE_REWARD, true)
        this.minCount = intent.getIntExtra(InviteFriendsActivity.EXTRA_MIN_COUNT, 5)
        // Outside reward mode the array stays empty, so no row is marked as invited before.
        this.invitedBefore = if (rewardMode) getApp().prefs.invitedContactIds.toTypedArray() else arrayOf()

        setContentView(R.layout.activity_invitefriends)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.button_send).setOnClickListener(ButtonClickListener(this, 5))

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : CursorRecyclerAdapter<RecyclerView.ViewHolder>(this, null) {

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, cursor: Cursor) {
                val id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))

                (holder as ContactViewHolder).bind(cursor, if(rewardMode) invitedBefore.contains(id) else false, selectedIds.contains(id))
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val holder = ContactViewHolder(LayoutInflater.from(this@InviteFriendsActivity).inflate(R.layout.listitem_contact, parent, false), true)

                // If inviteButton is null, the row gets no selection listener and cannot be
                // picked.
                holder.inviteButton?.setOnClickListener(SelectionClickListener(this@InviteFriendsActivity, holder, 1))

                return holder
            }
        }

        // initLoader with id 1 reuses an existing loader after a configuration change instead of
        // querying again.
        LoaderManager.getInstance(this).initLoader(1, null, this)

        updateCounter()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Phone.CONTENT_URI returns one row per phone number, so a contact with two numbers yields
        // two rows. That is why the result is deduplicated later.
        val selection = "has_phone_number=1"
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI)
        // Sorting on lower(name) ignores case, so "anna" comes before "Bob".
        val sort = "lower(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC" + ""

        return CursorLoader(this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, null, sort)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // A null cursor leaves both the list and the empty view unchanged.
        if(data != null) {
            val cursor = ContactCursorHelper.deduplicateContacts(data, null)

            (findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? CursorRecyclerAdapter<*>)?.swapCursor(cursor)

            // The emptiness check uses the deduplicated cursor, not the raw query result.
            if(cursor.count == 0) {
                findViewById<EmptyListView>(R.id.view_emptyList).showState(R.drawable.no_contacts, R.string.main_contacts_emptyTitle, R.string.main_contacts_emptyText3, false)
            } else {
                findViewById<EmptyListView>(R.id.view_emptyList).visibility = View.GONE
            }
        }
    }

    /**
     * Dropping the adapter's cursor keeps it from reading a cursor the loader is about to close.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        (findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? CursorRecyclerAdapter<*>)?.swapCursor(null)
    }

    fun updateCounter() {
        // Three picks with the default minCount show "3/5". The text appears in both modes,
        // although minCount only matters in reward mode.
        findViewById<TextView>(R.id.textView_counter).text = "${selectedIds.size}/$minCount"

        // In reward mode with minCount 5, four picks leave the button disabled and five enable it.
        // Outside reward mode, zero picks disable it and one enables it. Even a minCount of 0
        // still needs one pick.
        findViewById<Button>(R.id.button_send).isEnabled = (!rewardMode || selectedIds.size >= minCount) && selectedIds.size >= 1
    }

    companion object {

        const val EXTRA_MODE_REWARD = "com.soltetix.messenger.premium.EXTRA_MODE_REWARD"

        const val EXTRA_MIN_COUNT = "com.soltetix.messenger.premium.EXTRA_MIN_COUNT"

        const val DEFAULT_VALUE = 0
    }

}
