/*
 * Opens the platform's new-contact screen for a conversation contact from a dialog button: a click
 * logs an event, closes the dialog, then starts an insert intent carrying the contact's number.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.soltetix.messenger.App;
import com.soltetix.messenger.utils.ConversationContactCache;

public final class AddContactClickListener implements View.OnClickListener {
    public final Context f$0;
    public final AlertDialog f$1;
    public final ConversationContactCache.Contact f$2;

    public AddContactClickListener(Context context, AlertDialog alertDialog, ConversationContactCache.Contact contact) {
        this.f$0 = context;
        this.f$1 = alertDialog;
        this.f$2 = contact;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context = this.f$0;
        AlertDialog dialog = this.f$1;
        ConversationContactCache.Contact contact = this.f$2;
        App.Companion.logEvent(context, App.Event.AddContact);
        // The dialog is closed before the new screen starts, so it is not left open behind the
        // contact editor.
        dialog.dismiss();
        // finishActivityOnSaveCompleted asks the contacts editor to close once the save completes,
        // which returns the user to this app.
        context.startActivity(new Intent("android.intent.action.INSERT").setType("vnd.android.cursor.dir/raw_contact")
                .putExtra("phone", contact.getNumber()).putExtra("phone_type", 2)
                .putExtra("finishActivityOnSaveCompleted", true));
    }
}
