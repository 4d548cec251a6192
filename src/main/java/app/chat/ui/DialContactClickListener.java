/*
 * Closes a dialog and opens the phone dialer with the contact's number already entered. The call
 * itself is left to the user.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.soltetix.messenger.utils.ConversationContactCache;

public final class DialContactClickListener implements View.OnClickListener {
    public final AlertDialog f$0;
    public final Context f$1;
    public final ConversationContactCache.Contact f$2;

    public DialContactClickListener(AlertDialog alertDialog, Context context, ConversationContactCache.Contact contact) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = contact;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AlertDialog dialog = this.f$0;
        Context context = this.f$1;
        ConversationContactCache.Contact contact = this.f$2;
        // Dismissing first keeps the dialog from remaining on screen behind the dialer.
        dialog.dismiss();
        // ACTION_DIAL only fills in the dialer, so no call is placed here and no call permission
        // is required.
        context.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + contact.getNumber())));
    }
}
