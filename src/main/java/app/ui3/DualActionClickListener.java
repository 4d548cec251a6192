/*
 * Dispatches a click to one of six actions picked by the int given at construction, each casting
 * the two stored objects to the types it needs. The actions cancel a message dialog, step chat
 * search back one match and refresh the counter, open MMS details, return a chosen wallpaper
 * colour, toggle the emoji-avatar preference, or pass an emoji to a view callback. The colour and
 * emoji arrive as Kotlin Ref holders, so each click reads the value they hold at that moment
 * rather than at construction.
 */
package app.ui3;

import android.app.Activity;
import android.app.Dialog;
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
import app.ui2.SayHelloView;

import com.soltetix.messenger.chat.ChatMenuFragment;
import com.soltetix.messenger.chat.ChatMessagesFragment;
import com.soltetix.messenger.chat.MmsDetailActivity;
import com.soltetix.messenger.chat.WallpaperColourActivity;
import com.soltetix.messenger.main.SettingsAvatarActivity;
import com.soltetix.messenger.utils.LeftSwipeRecyclerView;

import messenger.messenger.messenger.messenger.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class DualActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;

    public DualActionClickListener(Object obj, Object obj2, int i) {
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
                Dialog dialog = messageDialog.getDialog();
                if (dialog != null) {
                    // Unlike dismiss, cancel also fires the dialog's cancel listener before
                    // closing it.
                    dialog.cancel();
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
                // If the fragment's activity is not a chat activity or has no messages fragment,
                // text stays null and the counter view is cleared.
                if (chatActivity != null) {
                    ChatMessagesFragment messagesFragment = chatActivity.getMessagesFragment();
                    if (messagesFragment != null) {
                        // step back to the previous match
                        int indexOf = messagesFragment.matchPositions.indexOf(messagesFragment.currentMatch);
                        // For positions [4, 9, 15] and currentMatch 9, indexOf gives 1, so
                        // currentMatch becomes 4 and the list scrolls there; at 4 (index 0), or
                        // with a match not in the list (index -1), nothing moves.
                        if (indexOf > 0) {
                            messagesFragment.currentMatch = ((Number) messagesFragment.matchPositions.get(indexOf - 1)).intValue();
                            View fragmentView = messagesFragment.getView();
                            View recyclerView = null;
                            if (fragmentView != null) {
                                recyclerView = fragmentView.findViewById(R.id.recyclerView);
                            }
                            ((LeftSwipeRecyclerView) recyclerView).scrollToPosition(messagesFragment.currentMatch);
                        }
                        // The counter text is refreshed whether or not the match moved.
                        text = messagesFragment.getMatchCounterText();
                    }
                }
                textView.setText(text);
                return;
            }
            case 2: {
                MediaCursorAdapter adapter = (MediaCursorAdapter) this.first;
                Message2 msg = (Message2) this.second;
                // The detail screen receives the message id and address as extras under these
                // fixed keys.
                adapter.context.startActivity(new Intent(adapter.context, MmsDetailActivity.class)
                        .putExtra("com.soltetix.messenger.chat.MmsDetailActivity.MESSAGE_ID", msg.getMessageId())
                        .putExtra("com.soltetix.messenger.chat.MmsDetailActivity.EXTRA_NUMBER", msg.getAddress()));
                return;
            }
            case 3: {
                Activity activity = (WallpaperColourActivity) this.first;
                IntRef colour = (IntRef) this.second;
                // The chosen colour goes back to the caller and the screen
                // closes.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("com.soltetix.messenger.chat.EXTRA_COLOUR", colour.element));
                // finish comes after setResult, so the caller receives RESULT_OK with the colour
                // extra.
                activity.finish();
                return;
            }
            case 4: {
                AppPreferences prefs = (AppPreferences) this.first;
                SettingsAvatarActivity activity = (SettingsAvatarActivity) this.second;
                // The preference is flipped first, so updateSwitches redraws from the saved value.
                prefs.setEmojiAvatar(!prefs.isEmojiAvatar());
                activity.updateSwitches(prefs);
                return;
            }
            default: {
                SayHelloView sayHelloView = (SayHelloView) this.first;
                ObjectRef emoji = (ObjectRef) this.second;
                Function1 onEmoji = sayHelloView.getOnEmoji();
                if (onEmoji != null) {
                    // When no callback is set, the click is ignored.
                    onEmoji.invoke(emoji.element);
                }
                return;
            }
        }
    }
}
