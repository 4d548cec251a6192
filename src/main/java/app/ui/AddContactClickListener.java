/*
 * Opens the system's new-contact editor on click by starting an INSERT intent, typed as a
 * raw-contact directory, from the fragment passed at construction.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.soltetix.messenger.main.ContactListFragment;

import kotlin.jvm.internal.Intrinsics;

public final class AddContactClickListener implements View.OnClickListener {
    public final ContactListFragment fragment;

    public AddContactClickListener(ContactListFragment contactListFragment) {
        this.fragment = contactListFragment;
    }

    @Override
    public final void onClick(View view) {
        ContactListFragment contactListFragment = this.fragment;
        Intrinsics.checkNotNullParameter(contactListFragment, "this$0");
        // The MIME type vnd.android.cursor.dir/raw_contact is what lets contact apps match this
        // INSERT as a request to create a contact.
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        contactListFragment.startActivity(intent);
    }
}
