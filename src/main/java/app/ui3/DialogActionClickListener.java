/*
 * Handles a view click by running one of five actions chosen by kind, with target cast to the type
 * that case expects. The actions are: stop the chat head service, dismiss a dialog, tell the
 * attach panel's host that GIF was chosen, confirm the walking-mode dialog, or open the premium
 * screen from a profile.
 */
package app.ui3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.chat.ui.AttachKeyboardFragment;

import com.soltetix.messenger.ChatHeadService;
import com.soltetix.messenger.chat.WalkingModeDialog;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.premium.PremiumActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogActionClickListener implements View.OnClickListener {
    /**
     * Kinds 0 to 3 select explicit cases, and any other value opens PremiumActivity from a
     * ProfileActivity target.
     */
    public final int kind;
    public final Object target;
    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ChatHeadService owner = (ChatHeadService) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.stopSelf();
                break;
            }

            case 1: {
                ((androidx.appcompat.app.AlertDialog) target).dismiss();
                break;
            }

            case 2: {
                AttachKeyboardFragment owner = (AttachKeyboardFragment) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Context context = owner.getContext();
                AttachKeyboardFragment.AttachListener listener;
                // A null context, or one that is not an AttachListener, leaves the click without
                // effect.
                if (context instanceof AttachKeyboardFragment.AttachListener) {
                    listener = (AttachKeyboardFragment.AttachListener) context;
                } else {
                    listener = null;
                }
                if (listener != null) {
                    listener.onGifClick();
                }
                break;
            }

            case 3: {
                WalkingModeDialog owner = (WalkingModeDialog) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Stores walkingModeShown before finishing with RESULT_OK, so the caller sees
                // success and the flag persists; apply writes it asynchronously.
                owner.getApp().getPrefs().prefs.edit().putBoolean("walkingModeShown", true).apply();
                owner.setResult(Activity.RESULT_OK);
                owner.finish();
                break;
            }
            default: {
                ProfileActivity owner = (ProfileActivity) target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Request code 1 lets ProfileActivity pick out the premium screen's result in
                // onActivityResult.
                owner.startActivityForResult(new Intent(owner, PremiumActivity.class), 1);
            }
        }
    }
    public DialogActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
