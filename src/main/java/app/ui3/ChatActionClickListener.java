/*
 * Handles clicks for three chat actions selected by the int given at construction, using two
 * stored objects whose types depend on that action. Action 0 closes a message dialog and runs an
 * optional callback. Action 1 dials the conversation's number. Every other value runs the search
 * adapter's close callback and logs a voice-search event.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.SearchAdapter;
import app.dialog.MessageDialog;

import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatMenuFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ChatActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;

    public ChatActionClickListener(Object obj, Object obj2, int i) {
        this.action = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MessageDialog messageDialog = (MessageDialog) this.first;
                Function0 callback = (Function0) this.second;
                AlertDialog dialog = messageDialog.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The callback is optional; when it is null, the click only dismisses the dialog.
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            case 1: {
                ChatActivity chatActivity = (ChatActivity) this.first;
                Fragment fragment = (ChatMenuFragment) this.second;
                // The chat menu is closed before the dialer opens, and only if it is currently
                // open.
                if (chatActivity.isMenuOpen()) chatActivity.toggleMenu();
                // The event is logged after startActivity, so a failed launch skips the log; any
                // exception here is swallowed and the click does nothing more.
                try {
                    fragment.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + chatActivity.address)));
                    Context context = view.getContext();
                    App.Companion.logEvent(context, App.Event.DialNumber);
                } catch (Exception e) {
                }
                return;
            }
            default: {
                SearchAdapter adapter = (SearchAdapter) this.first;
                RecyclerView.ViewHolder holder = (SearchAdapter.SearchHolder) this.second;
                Function0 onVoiceSearch = adapter.getOnClose();
                if (onVoiceSearch != null) {
                    onVoiceSearch.invoke();
                }
                // The context for logging comes from the holder's item view, not from the clicked
                // view.
                Context context = holder.itemView.getContext();
                App.Companion.logEvent(context, App.Event.VoiceSearch);
                return;
            }
        }
    }
}
