/*
 * Closes a dialog and opens the system contact editor for the contact whose id was captured at
 * construction.
 */
package app.chat.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class EditContactClickListener implements View.OnClickListener {
    public final AlertDialog f$0;
    public final Context f$1;
    public final long f$2;

    public EditContactClickListener(AlertDialog alertDialog, Context context, long j) {
        this.f$0 = alertDialog;
        this.f$1 = context;
        this.f$2 = j;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AlertDialog dialog = this.f$0;
        Context context = this.f$1;
        long contactId = this.f$2;
        dialog.dismiss();
        context.startActivity(new Intent("android.intent.action.EDIT")
                .setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }
}
