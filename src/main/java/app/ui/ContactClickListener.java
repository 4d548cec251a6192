/*
 * Handles a tap on a contact row by looking up that row's stable item id in the fragment's
 * fast-scroll list. If an id exists, it restarts the fragment's phone-number loader for that
 * contact, with the fragment itself as the loader callback. Otherwise it opens a chat with the
 * fragment's search text converted to E.164.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui2.PhoneFormatter;

import com.soltetix.messenger.main.ContactListFragment;

import fastscroll.app.fastscrollalphabetindex.AlphabetIndexFastScrollRecyclerView;

import kotlin.jvm.internal.Intrinsics;

import messenger.messenger.messenger.messenger.R;

public final class ContactClickListener implements View.OnClickListener {
    public final ContactListFragment fragment;
    public final ContactViewHolder viewHolder;

    public ContactClickListener(ContactListFragment contactListFragment, ContactViewHolder contactViewHolder) {
        this.fragment = contactListFragment;
        this.viewHolder = contactViewHolder;
    }

    @Override
    public final void onClick(View view) {
        ContactListFragment contactListFragment = this.fragment;
        ContactViewHolder contactViewHolder = this.viewHolder;
        Intrinsics.checkNotNullParameter(contactListFragment, "this$0");
        Intrinsics.checkNotNullParameter(contactViewHolder, "$viewHolder");
        View view2 = contactListFragment.getView();
        RecyclerView.Adapter adapter = ((AlphabetIndexFastScrollRecyclerView) (view2 == null ? null : view2.findViewById(R.id.recyclerView))).getAdapter();
        // obj first holds the list view and is then replaced by the item id, so a null obj
        // afterwards means the list had no adapter.
        Long l = null;
        Object obj = null;
        if (adapter != null) {
            View view3 = contactListFragment.getView();
            if (view3 != null) {
                obj = view3.findViewById(R.id.recyclerView);
            }
            l = Long.valueOf(adapter.getItemId(((AlphabetIndexFastScrollRecyclerView) obj).getChildAdapterPosition(contactViewHolder.itemView)));
            obj = l;
        }
        // An id of -1, RecyclerView.NO_ID, means the row carries no id, so the typed search text
        // is used as the number; searchQuery must then be non-null or checkNotNull throws.
        if (obj == null || l.longValue() == -1) {
            Context requireContext = contactListFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            String str = contactListFragment.searchQuery;
            Intrinsics.checkNotNull(str);
            contactListFragment.openChat(PhoneFormatter.toE164(requireContext, str));
            return;
        }
        Bundle bundle = new Bundle();
        // Loader 2 is restarted rather than initialised, so each tap reloads with the new contact
        // id instead of reusing an earlier result.
        bundle.putLong("LOADER_CONTACT_PHONENUMBERS_CONTACT_ID", l.longValue());
        contactListFragment.getLoaderManager().restartLoader(2, bundle, contactListFragment);
    }
}
