/*
 * Dispatches clicks by action code over seven behaviours. They are: forwarding a camera request to
 * an attach listener, switching a chat host to panel mode 1, treating the click as back on the
 * walking-mode dialog, opening a password-reset dialog, opening lock settings, launching a premium
 * sale purchase, and running a hello view's close callback. The owner is cast per action at click
 * time, so it must match the action chosen at construction. The purchase branch sets the app's
 * purchase callback before asking the billing client to launch, so the handler is in place before
 * the purchase starts.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.intruder.ResetPasswordClickListener;
import app.premium.PremiumSaleLaunchPurchase;
import app.premium.PremiumSaleResultHandler;
import app.ui2.SayHelloView;
import app.ui3.ChatHost;
import com.android.billingclient.api.SkuDetails;
import com.soltetix.messenger.App;
import com.soltetix.messenger.chat.WalkingModeDialog;
import com.soltetix.messenger.lock.PasswordActivity;
import com.soltetix.messenger.lock.SettingsLockActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.premium.PremiumSaleActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import messenger.messenger.messenger.messenger.R;

/** Click handler shared by several screens; {@code action} selects what a click does. */
public final class  OptionClickListener implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public OptionClickListener(Object owner,int action){
        this.action = action;
        this.owner = owner;
    }
    @Override
    final public void onClick(View view){
        switch(action){
            case 0:
            {

                AttachKeyboardFragment  fragment = (AttachKeyboardFragment) owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Context context = fragment.getContext();
                // A context that does not implement AttachListener is ignored, and the click has
                // no effect.
                AttachKeyboardFragment.AttachListener listener = (context instanceof AttachKeyboardFragment.AttachListener ? (AttachKeyboardFragment.AttachListener) context : null);
                if (listener != null) listener.onCameraClick();

            }

            break;
            case 1:
            {
                FragmentActivity activity = (FragmentActivity) owner;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                // Checks for ChatHost itself, so any activity implementing it switches panel mode;
                // a non-host does nothing.
                ChatHost  chatActivity = (activity instanceof ChatHost ? (ChatHost) activity : null);
                if (chatActivity != null) chatActivity.setPanelMode(1);


            }
            break;
            case 2:
            {

                WalkingModeDialog  dialog = (WalkingModeDialog) owner;
                Intrinsics.checkNotNullParameter(dialog, "this$0");


                dialog.onBackPressed();
            }

            break;
            case 3:
            {

                PasswordActivity  activity = (PasswordActivity) owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View v =
                        activity.getLayoutInflater().inflate(R.layout.dialog_password_reset, null);
                Intrinsics.checkNotNullExpressionValue(v, "layoutInflater.inflate(R\u2026log_password_reset, null)");
                // A theme id of 0 makes the builder use the activity's default dialog theme; show
                // both builds and displays the dialog.
                AlertDialog d = (new AlertDialog.Builder(activity,0)).setView(v).show();
                Window win = d.getWindow();
                // A transparent background (color 0) lets the inflated layout supply the visible
                // shape; getWindow may return null, hence the guard.
                if (win != null) win.setBackgroundDrawable(new ColorDrawable(0));
                ((Button)v.findViewById(R.id.button_reset)).setOnClickListener(
                        new ResetPasswordClickListener(activity,d));

            }
            break;
            case 4:
            {
                ProfileActivity activity = (ProfileActivity) owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Marks the lock feature as seen before opening the lock settings screen.
                activity.getApp().getPrefs().setFeatureSeen("lock");
                activity.startActivity(new Intent(activity,
                        SettingsLockActivity.class));
            }
            break;
            case 5:
            {

                PremiumSaleActivity activity = (PremiumSaleActivity) owner;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The product details travel in the clicked view's tag. A view without SkuDetails
                // does nothing, and no analytics event is logged.
                Object tag = view.getTag();
                SkuDetails skuDetails = (tag instanceof SkuDetails ? (SkuDetails) tag : null);
                if (skuDetails != null) {
                    App.Companion.logEvent(activity, App.AnalyticsEvent.PremiumSalePurchase);
                    // The result handler is assigned before billing is requested, so it is set
                    // before the purchase flow begins.
                    activity.getApp().purchaseCallback = (kotlin.jvm.functions.Function2) new PremiumSaleResultHandler(activity);
                    activity.getApp().withBillingClient(new PremiumSaleLaunchPurchase(activity, skuDetails));

                }

            }
            break;
            default:
            {
                SayHelloView helloView = (SayHelloView) owner;
                Intrinsics.checkNotNullParameter(helloView, "this$0");
                // onClose is optional; when none is set the click has no effect.
                Function0<Unit> onClose = helloView.getOnClose();
                if (onClose != null) onClose.invoke();
            }
        }
    }
    }
