/*
 * Handles a view click by running one of five actions chosen by kind, casting target to the type
 * that case needs. The actions are: cancel a dialog, turn the AirMsg link off or open its screen,
 * ask the attach panel's host to schedule, reset a chat screen's panel mode, or launch speech
 * input. A target of the wrong type for its kind fails with a ClassCastException at click time.
 */
package app.ui3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.chat.ui.AttachKeyboardFragment;
import app.chat.ui.ChatBaseActivity;
import app.chat.ui.FavouritesFragment;
import app.wifidirect.AirMsgManager;

import com.soltetix.messenger.airmsg.AirMsgActivity;
import com.soltetix.messenger.airmsg.AirMsgChatActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Kinds 0 to 3 select explicit cases, and any other value falls through to the
     * speech-recognition case.
     */
    public final int kind;
    /**
     * Its runtime type depends on kind: AlertDialog, AirMsgChatActivity, AttachKeyboardFragment,
     * FragmentActivity or FavouritesFragment.
     */
    public final Object target;
    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ((androidx.appcompat.app.AlertDialog) target).cancel();
                break;
            }

            case 1: {
                AirMsgChatActivity owner = (AirMsgChatActivity) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // While connected, the click offers to turn the link off. Otherwise it opens
                // AirMsgActivity, unless the status reads 3, in which case the click does nothing.
                if (owner.isAirMsgConnected()) {
                    AirMsgManager.Companion.showTurnOffDialog(owner);
                } else if (owner.getApp().getAirMsg().getStatus() != 3) {
                    owner.startActivity(new Intent(owner, AirMsgActivity.class));
                }
                break;
            }

            case 2: {
                AttachKeyboardFragment owner = (AttachKeyboardFragment) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Context context = owner.getContext();
                AttachKeyboardFragment.AttachListener listener = null;
                // The fragment's context becomes the listener only if it implements
                // AttachListener. A detached fragment (null context) or any other host leaves the
                // click without effect.
                if (context instanceof AttachKeyboardFragment.AttachListener) {
                    listener = (AttachKeyboardFragment.AttachListener) context;

                } else {
                    listener = null;
                }

                if (listener != null) {
                    listener.onScheduleClick();
                    break;
                }

                break;
            }
            case 3: {
                FragmentActivity activity = (FragmentActivity) target;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                AttachKeyboardFragment.AttachListener listener;
                // Only a ChatBaseActivity gets its panel mode reset to 0, and any other activity
                // ignores the click.
                if (activity instanceof ChatBaseActivity) {
                    listener = (AttachKeyboardFragment.AttachListener) activity;
                } else {
                    listener = null;
                }

                if (listener != null) {
                    ((ChatBaseActivity) listener).setPanelMode(0);
                    break;
                }

                break;
            }
            default: {
                FavouritesFragment owner = (FavouritesFragment)target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Asks for free-form speech input with request code 1, so the result arrives in
                // the fragment's onActivityResult. If no app can handle the intent, the
                // ActivityNotFoundException is swallowed and nothing happens.
                try {
                    Intent speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH").putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    owner.startActivityForResult(speechIntent, 1);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
    }
}
