/*
 * Binds one contact row of a cursor-backed list: the name and avatar, an optional first-letter
 * header and an optional invite button. bind reads the name, id, phone and photo from the cursor's
 * current row. A row whose _ID is -1 is drawn through bindContactView with a lighter text colour
 * and never gets a header. The header is decided by stepping the cursor back one row to compare
 * first letters, so the cursor's position can change during bind.
 */
package app.ui

import android.database.Cursor
import android.provider.ContactsContract
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ContactCursorHelper
import app.ui2.PhoneFormatter
import java.util.Locale
import messenger.messenger.messenger.messenger.R

class ContactViewHolder(view: View, val showInvite: Boolean): RecyclerView.ViewHolder(view) {

    /**
     * The nullable views are absent from some row layouts, and bind skips each one that is
     * missing.
     */
    val groupLabel: TextView? = view.findViewById(R.id.textView_group)
    val avatar: ImageView = view.findViewById(R.id.imageView_avatar)
    val nameText: TextView = view.findViewById(R.id.textView_name)
    val nextIcon: ImageView? = view.findViewById(R.id.imageView_next)
    val inviteButton: Button? = view.findViewById(R.id.button_invite)
    val clickableRow: View = view.findViewById(R.id.relativeLayout_clickableItem)

    init {
        // The trailing arrow and the invite button are alternatives, so the arrow is hidden
        // whenever invites are shown.
        nextIcon?.visibility = if(showInvite) View.GONE else View.VISIBLE
    }

    fun bind(cursor: Cursor, isMember: Boolean, isInvited: Boolean) {
        val contactName = ContactCursorHelper.getContactName(cursor)

        val contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))
        if(contactId == -1L) {
            ContactCursorHelper.bindContactView(nameText, avatar, contactName, contactName, null,
                    ResourcesCompat.getColor(itemView.context.resources, R.color.textLighter, null))
        } else {
            // A cursor without a NUMBER column gives an empty phone instead of failing, and a null
            // number is formatted as an empty string.
            val phone = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER).let { i ->
                if(i >= 0)
                    PhoneFormatter.toE164(nameText.context, cursor.getString(i) ?: "")
                else ""
            }
            ContactCursorHelper.bindContact(nameText, avatar, contactName, phone,
                    ContactCursorHelper.getPhotoUri(cursor))
        }
        groupLabel?.apply {
            val currentLetter = if(contactName.isNotEmpty()) contactName.substring(0, 1).lowercase(Locale.getDefault()) else null
            // Moves the cursor to the previous row to compare the first letters
            val previousLetter = if(!cursor.isFirst && cursor.moveToPrevious())
                ContactCursorHelper.getContactName(cursor)
            else null
            val previousLetterFirst = if(!previousLetter.isNullOrEmpty()) previousLetter.substring(0, 1).lowercase(Locale.getDefault()) else null

            // Letters are compared lower-cased, so "anna" after "Adam" shares one header. The
            // first row has no previous name, so it shows a header unless its own name is empty.
            val showLabel = currentLetter != previousLetterFirst
            text = if(contactName.isNotEmpty()) contactName.substring(0, 1).uppercase(Locale.getDefault()) else null
            visibility = if(showLabel && contactId != -1L) View.VISIBLE else View.GONE
        }

        inviteButton?.visibility = if(showInvite && !isMember) View.VISIBLE else View.GONE
        // An invited row shows empty text with the ok icon on a solid background. Otherwise the
        // button reads the invite string on a framed background.
        inviteButton?.text = if(isInvited) "" else inviteButton?.context?.getString(R.string.chat_invitation_invite)
        inviteButton?.setBackgroundResource(if(isInvited) R.drawable.bg_btn else R.drawable.bg_btn_blue_frame)
        inviteButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if(isInvited) R.drawable.ic_ok else 0, 0, 0, 0)
    }

}
