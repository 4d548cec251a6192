/*
 * Handles clicks for two screens, chosen by kind: for 0 it opens GamesActivity for the clicked
 * category; otherwise it toggles the clicked contact's item id in the invite activity's selected
 * set, refreshes the list and updates the counter. The host and argument fields are cast
 * differently for each kind, so their runtime types must match the kind passed to the constructor.
 */
package app.games;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.soltetix.messenger.games.Games;
import com.soltetix.messenger.games.GamesActivity;
import com.soltetix.messenger.premium.InviteFriendsActivity;

import app.ui.ContactViewHolder;

import messenger.messenger.messenger.messenger.R;

import kotlin.jvm.internal.Intrinsics;

public final class SelectionClickListener implements View.OnClickListener {
    // 0 opens a games category, any other value toggles an invite selection
    public final int kind;
    public final Object host;
    public final Object argument;

    public SelectionClickListener(Object host, Object argument, int kind) {
        this.kind = kind;
        this.host = host;
        this.argument = argument;
    }

    @Override
    public void onClick(View view) {
        if (this.kind == 0) {
            Button button = (Button) this.host;
            Object item = this.argument;
            Intrinsics.checkNotNullParameter(button, "$this_run");
            Intrinsics.checkNotNullParameter(item, "$item");
            button.getContext().startActivity(new Intent(button.getContext(), GamesActivity.class).putExtra("com.soltetix.messenger.GamesActivity.EXTRA_CATEGORY", ((Games.Category) item).getName()));
            return;
        }
        InviteFriendsActivity inviteFriendsActivity = (InviteFriendsActivity) this.host;
        RecyclerView.ViewHolder viewHolder = (ContactViewHolder) this.argument;
        Intrinsics.checkNotNullParameter(inviteFriendsActivity, "this$0");
        Intrinsics.checkNotNullParameter(viewHolder, "$viewHolder");
        // With no adapter the id falls back to 0, so clicks then toggle the single id 0 in the
        // selection.
        RecyclerView.Adapter adapter = ((RecyclerView) inviteFriendsActivity.findViewById(R.id.recyclerView)).getAdapter();
        long itemId;
        if (adapter == null) {
            itemId = 0L;
        } else {
            itemId = adapter.getItemId(((RecyclerView) inviteFriendsActivity.findViewById(R.id.recyclerView)).getChildAdapterPosition(viewHolder.itemView));
        }
        // An id already selected is removed, otherwise it is added; e.g. clicking the same contact
        // twice leaves the set as it was.
        if (inviteFriendsActivity.selectedIds.contains(itemId)) {
            inviteFriendsActivity.selectedIds.remove(Long.valueOf(itemId));
        } else {
            inviteFriendsActivity.selectedIds.add(Long.valueOf(itemId));
        }
        RecyclerView.Adapter currentAdapter = ((RecyclerView) inviteFriendsActivity.findViewById(R.id.recyclerView)).getAdapter();
        if (currentAdapter != null) {
            // A full refresh rather than a per-item change, so every visible row rebinds against
            // the updated set.
            currentAdapter.notifyDataSetChanged();
        }
        inviteFriendsActivity.updateCounter();
    }
}
