/*
 * Shared click handler whose captured int picks one of two actions. Value 0 treats its objects as
 * a dialog and a context, and toggles the block flag for the open chat's address. Any other value
 * treats them as an intruder fragment and a record. In that case the matching record is removed,
 * its photo is deleted and the list is saved. The screen then closes if no records remain, or
 * refreshes its pager and list.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.intruder.IntruderFragment;

import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMenuFragment;
import com.soltetix.messenger.lock.IntruderActivity;
import com.soltetix.messenger.lock.IntruderRecord;
import com.soltetix.messenger.utils.MeasuredViewPager;

import java.io.File;
import java.util.Iterator;

import messenger.messenger.messenger.messenger.R;

import androidx.viewpager.widget.PagerAdapter;

public final class IntruderDeleteClickListener implements View.OnClickListener {
    public final int f$0;
    public final Object f$1;
    public final Object f$2;

    /**
     * The argument order differs from the field order: the int comes last here but is stored in
     * f$0.
     */
    public IntruderDeleteClickListener(Object obj, Object obj2, int i) {
        this.f$0 = i;
        this.f$1 = obj;
        this.f$2 = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.f$0;
        Object obj = this.f$1;
        Object obj2 = this.f$2;
        ChatActivity chatActivity = null;
        switch (i) {
            case 0: {
                AlertDialog dialog = (AlertDialog) obj;
                Context context = (Context) obj2;
                dialog.dismiss();
                // The block toggle runs only when the context is a ChatActivity; any other context
                // just closes the dialog.
                if (context instanceof ChatActivity) {
                    chatActivity = (ChatActivity) context;
                }
                if (chatActivity != null) {
                    // Reads the current flag and writes its negation, so each click flips between
                    // blocked and unblocked.
                    chatActivity.getApp().getPrefs().setChatBlocked(chatActivity.address,
                            !chatActivity.getApp().getPrefs().isChatBlocked(chatActivity.address));
                    ChatMenuFragment fragment = chatActivity.getChatMenuFragment();
                    if (fragment != null) {
                        fragment.updateBlockButton(chatActivity);
                    }
                }
                return;
            }
            default: {
                IntruderFragment fragment = (IntruderFragment) obj;
                IntruderRecord intruder = (IntruderRecord) obj2;
                FragmentActivity activity = fragment.getActivity();
                IntruderActivity intruderActivity;
                if (activity instanceof IntruderActivity) {
                    intruderActivity = (IntruderActivity) activity;
                } else {
                    intruderActivity = null;
                }
                if (intruderActivity != null) {
                    Iterator<IntruderRecord> iterator = intruderActivity.records.iterator();
                    IntruderRecord record;
                    // Records are matched by capture time rather than by identity. If no record
                    // has the same time, the method returns with nothing removed or deleted.
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        record = iterator.next();
                    } while (record.getTime() != intruder.getTime());
                    // The loop stops at the first record with a matching time, so only one record
                    // is removed per click.
                    intruderActivity.records.remove(record);
                    // The photo name is built from the time, for example a time of 1700 gives
                    // intruder1700.jpeg in the app's files directory.
                    new File(intruderActivity.getFilesDir(), "intruder" + intruder.getTime() + ".jpeg").delete();
                    // The shortened list is saved immediately, so the deletion persists even if
                    // the screen then finishes.
                    intruderActivity.getApp().getPrefs().setIntruderRecords(intruderActivity.records);
                    // With no records left there is nothing to show, so the activity closes
                    // instead of refreshing its adapters.
                    if (intruderActivity.records.isEmpty()) {
                        intruderActivity.finish();
                        return;
                    }
                    PagerAdapter pagerAdapter = ((MeasuredViewPager) intruderActivity.findViewById(R.id.viewPager))
                            .getAdapter();
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    RecyclerView.Adapter<?> listAdapter = ((RecyclerView) intruderActivity.findViewById(R.id.recyclerView))
                            .getAdapter();
                    if (listAdapter == null) {
                        return;
                    }
                    listAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
        }
    }
}
