/*
 * Routes a click to one of three actions chosen by the code given at construction. Code 0 opens
 * the daily gift dialog on a MainActivity. Code 1 has a ProfileActivity's app request default SMS
 * app status. Any other code starts a coin purchase for the SkuDetails tagged on the clicked view.
 * The target is stored as Object and cast in each branch, so the code and the activity passed in
 * must match or the cast throws ClassCastException.
 */
package app.ui;

import android.view.View;

import app.premium.LaunchPurchaseFlow;
import app.ui3.BaseAdActivity;

import com.android.billingclient.api.SkuDetails;
import com.soltetix.messenger.App;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.premium.CoinsPurchaseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener(BaseAdActivity baseAdActivity, int i) {
        this.action = i;
        this.target = baseAdActivity;
    }

    @Override
    public final void onClick(View view) {
        Object obj;
        switch (this.action) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.showDailyGiftDialog(false);
                return;
            case 1:
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                Intrinsics.checkNotNullParameter(profileActivity, "this$0");
                profileActivity.getApp().requestDefaultSmsApp(profileActivity, 2);
                return;
            default:
                CoinsPurchaseActivity coinsPurchaseActivity = (CoinsPurchaseActivity) this.target;
                Intrinsics.checkNotNullParameter(coinsPurchaseActivity, "this$0");
                // The purchase only goes ahead when the view's tag is a SkuDetails; a missing tag
                // or one of another type makes the click do nothing.
                Object tag = view.getTag();
                if (tag instanceof SkuDetails) {
                    obj = (SkuDetails) tag;
                } else {
                    obj = null;
                }
                if (obj != null) {
                    App.logEvent(coinsPurchaseActivity, App.AnalyticsEvent.CoinsPurchase);
                    coinsPurchaseActivity.getApp().withBillingClient(new LaunchPurchaseFlow(coinsPurchaseActivity, (SkuDetails) obj));
                    return;
                }
                return;
        }
    }
}
