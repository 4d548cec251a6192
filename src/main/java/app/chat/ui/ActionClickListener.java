/*
 * Routes a click to one of three behaviours, chosen by the action code fixed at construction. The
 * owner and callback are cast at click time to the types that behaviour expects. Action 0 closes
 * an attach dialog and runs a clear callback. Action 1 resets the chat panel mode and opens a
 * voice picker tinted for the screen. Any other value dismisses an info dialog and runs its
 * callback. A mismatched owner or callback fails with ClassCastException only when the click
 * happens.
 */
package app.chat.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.ui2.BottomSheetHelper;
import app.ui2.InfoDialog;
import app.ui3.ChatHost;
import com.soltetix.messenger.chat.ChatActivity;
import com.soltetix.messenger.chat.ChatInputFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import messenger.messenger.messenger.messenger.R;

/** Click handler that also carries a callback or fragment; {@code action} selects what a click does. */
public final class  ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 and 1 have their own cases, and every other value falls to
     * the default branch.
     */
    public final int action;
    public final Object owner;
    /**
     * Typed Object and cast per action; for action 1 this slot holds the ChatInputFragment rather
     * than a function.
     */
    public final Object callback;

    public ActionClickListener(Object owner,Object callback,int action){
        this.action = action;
        this.owner = owner;
        this.callback = callback;
    }
    @Override
    final public void onClick(final View v){
        switch(action){

            case 0:
            {
                BottomSheetHelper  sheet = (AttachDialog) owner;
                Function0<Unit> onClear = (Function0<Unit>) callback;
                Intrinsics.checkNotNullParameter(sheet, "this$0");
                Intrinsics.checkNotNullParameter(onClear, "$onClear");
                // A dialog that is still null is just not dismissed; onClear runs either way.
                Dialog d = sheet.dialog;
                if (d != null) d.dismiss();
                onClear.invoke();

            }
            break;
            case 1:
            {
                FragmentActivity activity = (FragmentActivity) owner;
                final ChatInputFragment fragment = (ChatInputFragment) callback;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                ChatHost  chatHost = (activity instanceof ChatBaseActivity ? (ChatBaseActivity) activity : null);
                // Only a ChatBaseActivity host gets its panel mode reset; other activities skip
                // this and still see the picker.
                if (chatHost != null) chatHost.setPanelMode(0);
                Context context = v.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "it.context");
                ChatActivity  chatActivity = (activity instanceof ChatActivity ? (ChatActivity) activity : null);
                // Falls back to the primary color when the activity isn't a ChatActivity.
                final int constantColor = chatActivity == null
                        ? ContextCompat.getColor(v.getContext(), R.color.primary) : chatActivity.getTintColor();
            // The handler is built from both the fragment and the activity, and is handed to the
            // picker together with the clicked view's context and the chosen tint.
            SpeechRecognitionHandler  speechRec = new SpeechRecognitionHandler(fragment,activity);
                (new VoicePickerDialog(context, constantColor, speechRec)).show();

            }
            break;
            default:
            {
                InfoDialog  dialog = (InfoDialog) owner;
                Function0<Unit> callback = (Function0<Unit>) this.callback;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                Intrinsics.checkNotNullParameter(callback, "$callback");
                // Dismissing first means the callback always runs with the dialog already closed.
                dialog.dismiss();
                callback.invoke();
            }
        }
    }
    }
