/*
 * Builds and immediately shows a contact card dialog for one conversation partner, with its action
 * icons tinted in the given colour. Everything happens in the constructor: the layout is inflated,
 * filled from the contact, shown as an AlertDialog, and only then is each button given a listener
 * that receives the shown dialog. A non-zero contactId marks a saved contact, and that decides
 * which buttons appear. The context must be a ChatActivity, because the block button reads its
 * address and blocked state from it.
 */
package app.chat.ui

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui2.ContactCursorHelper
import app.ui2.PhoneFormatter
import com.soltetix.messenger.chat.ChatActivity
import com.soltetix.messenger.utils.ConversationContactCache
import messenger.messenger.messenger.messenger.R

internal class ContactDialog(
    context: Context,
    contact: ConversationContactCache.Contact,
    contactId: Long,
    color: Int,
    onVideoCall: () -> Unit
) {

    val view: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_contactnumber, null)

    init {
        // A contactId of 0 means an unsaved number: the title shows the formatted number, the
        // second number line is hidden, and Save is offered instead of Edit and video call.
        val savedContact = contactId != 0L
        ContactCursorHelper.bindContact(
            view.findViewById(R.id.textView_title),
            view.findViewById(R.id.imageView),
            if (savedContact) contact.name else PhoneFormatter.toInternational(context, contact.number),
            contact.number,
            if (savedContact) contact.photoUri else null
        )

        view.findViewById<TextView>(R.id.textView_number).apply {
            visibility = if (savedContact) View.VISIBLE else View.GONE
            text = if (savedContact) PhoneFormatter.toInternational(context, contact.number) else null
        }

        // The dialog is shown before the buttons are wired because their listeners are handed this
        // dialog instance; the window's default background is replaced with a transparent one.
        val dialog = AlertDialog.Builder(context, 0).setView(view).show().apply {
            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        }

        view.findViewById<View>(R.id.button_edit).apply {
            visibility = if (savedContact) View.VISIBLE else View.GONE
            if (savedContact) {
                setOnClickListener(EditContactClickListener(dialog, context, contactId))
            }
        }

        view.findViewById<Button>(R.id.button_save).apply {
            visibility = if (savedContact) View.GONE else View.VISIBLE
            // Index 1 of compoundDrawables is the top drawable, which may be absent, hence the
            // safe call; SRC_ATOP recolours it with color while keeping its shape.
            compoundDrawables[1]?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            setOnClickListener(AddContactClickListener(context, dialog, contact))
        }

        view.findViewById<Button>(R.id.button_videoCall).apply {
            visibility = if (savedContact) View.VISIBLE else View.GONE
            compoundDrawables[1]?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            setOnClickListener(VideoCallClickListener(dialog, onVideoCall, 0))
        }

        view.findViewById<Button>(R.id.button_call).apply {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${contact.number}"))
            // Call is shown only if some installed app handles ACTION_DIAL for this tel: URI, so a
            // device without a dialer gets no button that does nothing.
            if (intent.resolveActivity(context.packageManager) != null) {
                visibility = View.VISIBLE
                compoundDrawables[1]?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                setOnClickListener(DialContactClickListener(dialog, context, contact))
            } else {
                visibility = View.GONE
            }
        }

        view.findViewById<Button>(R.id.button_block).apply {
            // Casting the context to ChatActivity throws for any other host; the blocked state is
            // looked up by the activity's address, not by the contact passed in.
            val threadId = (context as ChatActivity).threadId
            val blocked = context.getApp().prefs.isChatBlocked(context.address)
            text = context.getString(if (blocked) R.string.chat_blocked else R.string.chat_block)
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                if (blocked) R.drawable.ic_blocked_dialog else R.drawable.ic_block_dialog,
                0,
                0
            )
            // Tinting comes after setCompoundDrawablesRelativeWithIntrinsicBounds because that
            // call replaces the drawables, and a filter set earlier would be lost.
            compoundDrawables[1]?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            setOnClickListener(IntruderDeleteClickListener(dialog, context, 0))
        }
    }
}
