/*
 * Runs one of five click actions picked by the int given at construction, each casting the two
 * stored objects to what it needs. It dismisses a message dialog with an optional callback, steps
 * chat search forward to the next match, opens the first MMS part as contact data, or edits the
 * PIN input on the password screen. Every other value toggles the emoji-avatar preference. A wrong
 * pairing of action and objects fails only at click time, with a ClassCastException.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.chat.ui.ChatBaseActivity;
import app.chat.ui.MediaCursorAdapter;
import app.dialog.MessageDialog;
import app.messages.model.Message2;

import com.soltetix.messenger.chat.ChatMenuFragment;
import com.soltetix.messenger.chat.ChatMessagesFragment;
import com.soltetix.messenger.chat.MmsContactActivity;
import com.soltetix.messenger.lock.PasswordActivity;
import com.soltetix.messenger.main.SettingsAvatarActivity;
import com.soltetix.messenger.utils.LeftSwipeRecyclerView;

import java.util.List;

import messenger.messenger.messenger.messenger.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;

public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;

    public NavigationClickListener(Object obj, Object obj2, int i) {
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
                // dismiss closes the dialog without firing a cancel listener; the callback, if
                // any, runs afterwards.
                AlertDialog dialog = messageDialog.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            case 1: {
                TextView textView = (TextView) this.first;
                Fragment fragment = (ChatMenuFragment) this.second;
                FragmentActivity activity = fragment.getActivity();
                String text = null;
                ChatBaseActivity chatActivity;
                if (activity instanceof ChatBaseActivity) {
                    chatActivity = (ChatBaseActivity) activity;
                } else {
                    chatActivity = null;
                }
                // A non-chat host activity or a missing messages fragment leaves text null, which
                // clears the counter.
                if (chatActivity != null) {
                    ChatMessagesFragment messagesFragment = chatActivity.getMessagesFragment();
                    if (messagesFragment != null) {
                        // step forward to the next match
                        int indexOf = messagesFragment.matchPositions.indexOf(messagesFragment.currentMatch);
                        // For positions [4, 9, 15] and currentMatch 9, index 1 is below 2, so
                        // currentMatch becomes 15; at 15 nothing moves. A currentMatch not in the
                        // list gives index -1, which jumps to the first match, 4; an empty list
                        // gives -1 < -1, which is false, so nothing moves.
                        if (indexOf < messagesFragment.matchPositions.size() - 1) {
                            messagesFragment.currentMatch = ((Number) messagesFragment.matchPositions.get(indexOf + 1)).intValue();
                            View fragmentView = messagesFragment.getView();
                            View recyclerView = null;
                            if (fragmentView != null) {
                                recyclerView = fragmentView.findViewById(R.id.recyclerView);
                            }
                            ((LeftSwipeRecyclerView) recyclerView).scrollToPosition(messagesFragment.currentMatch);
                        }
                        // The counter text is rebuilt after any move, so it shows the new
                        // position.
                        text = messagesFragment.getMatchCounterText();
                    }
                }
                textView.setText(text);
                return;
            }
            case 2: {
                Message2 msg = (Message2) this.first;
                // The adapter only supplies the context for loading the parts and for starting the
                // screen.
                MediaCursorAdapter adapter = (MediaCursorAdapter) this.second;
                // Parts must be loaded before msg.getParts() is read. A null list or a null part opens
                // nothing.
                msg.loadMmsParts(adapter.context, false);
                List<Message2.Media2> parts = msg.getParts();
                if (parts != null) {
                    Message2.Media2 part = CollectionsKt.firstOrNull(parts);
                    if (part != null) {
                        Context context = adapter.context;
                        Intent intent = new Intent(adapter.context, MmsContactActivity.class);
                        // Only the first part is used; its bytes are decoded as UTF-8 and passed
                        // as text under the vCard extra key.
                        byte[] data = part.getData();
                        context.startActivity(intent.putExtra("com.soltetix.messenger.chat.EXTRA_VCARD",
                                new String(data, Charsets.UTF_8)));
                    }
                }
                return;
            }
            case 3: {
                Integer digit = (Integer) this.first;
                // Casting to Integer lets a null first object reach the checks below instead of
                // failing here.
                PasswordActivity activity = (PasswordActivity) this.second;
                // Non-negative values are digits, handed to updatePasswordInput after the current
                // input. Null values, -1 on empty input and other negatives change nothing.
                if (digit != null && digit.intValue() >= 0) {
                    // For input "123", digit 4 gives "1234"; in the branch below, -1 on "123"
                    // gives "12".
                    activity.updatePasswordInput(activity.getPassword() + digit);
                } else if (digit != null && digit.intValue() == -1 && activity.getPassword().length() > 0) {
                    // -1 deletes the last entered digit
                    String input = activity.getPassword();
                    String shortened = input.substring(0, input.length() - 1);
                    activity.updatePasswordInput(shortened);
                }
                return;
            }
            default: {
                AppPreferences prefs = (AppPreferences) this.first;
                SettingsAvatarActivity activity = (SettingsAvatarActivity) this.second;
                // Flipping before updateSwitches lets the screen redraw from the new stored value.
                prefs.setEmojiAvatar(!prefs.isEmojiAvatar());
                activity.updateSwitches(prefs);
                return;
            }
        }
    }
}
