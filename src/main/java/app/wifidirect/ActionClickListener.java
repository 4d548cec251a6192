/*
 * Dispatches a view click to one of five activity actions, chosen by the action code fixed at
 * construction. The target is held as an Object and cast to the activity type that each case
 * expects. Codes 0 to 3 turn off the air-message mode, clear a search field, or open the premium
 * screen from two different screens. Any other code starts a coin purchase for the SKU attached to
 * the clicked view.
 */
package app.wifidirect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.soltetix.messenger.App;
import com.soltetix.messenger.airmsg.AirMsgActivity;
import com.soltetix.messenger.chat.RecipientInputActivity;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.premium.CoinsPurchaseActivity;
import com.soltetix.messenger.premium.PremiumActivity;

import app.premium.LaunchPurchaseFlow;
import app.ui3.AppPreferences;
import app.ui3.BaseAdActivity;

import messenger.messenger.messenger.messenger.R;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick. The target must be an instance of the activity class that the
     * branch casts to, or the cast throws ClassCastException.
     */
    public final int action;
    public final Object target;

    public ActionClickListener(BaseAdActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                AirMsgActivity activity = (AirMsgActivity) target;
                AirMsgManager.Companion.showTurnOffDialog(activity);
                break;
            }
            case 1: {
                AppCompatActivity activity = (RecipientInputActivity) target;
                ((EditText) activity.findViewById(R.id.editText_search)).setText("");
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                AppPreferences p = activity.getApp().getPrefs();
                // Marks the premium screen as shown before launching it. apply writes in the
                // background, so the launch that follows is not held up by the disk write.
                SharedPreferences.Editor e = p.prefs.edit();
                e.putString("premiumShowedDate", "yes");
                e.apply();
                activity.startActivity(new Intent(activity, PremiumActivity.class));
                break;
            }
            case 3: {
                ProfileActivity activity = (ProfileActivity) target;
                // Request code 1 lets ProfileActivity tell this result apart from other results it
                // receives.
                activity.startActivityForResult(new Intent(activity, PremiumActivity.class), 1);
                break;
            }
            default: {
                CoinsPurchaseActivity activity = (CoinsPurchaseActivity) target;
                // CoinsPurchaseCallbacks attaches SkuDetails to the coin tiles once prices arrive.
                // A tile without such a tag, for example one tapped before the price query
                // returns, leaves details null and the click does nothing.
                Object tag = view.getTag();
                SkuDetails details = null;
                if (tag instanceof SkuDetails) {
                    details = (SkuDetails) tag;
                }
                if (details != null) {
                    App.logEvent(activity, App.AnalyticsEvent.CoinsPurchase);
                    activity.getApp().withBillingClient(new LaunchPurchaseFlow(activity, details));
                }
            }
        }
    }
}
