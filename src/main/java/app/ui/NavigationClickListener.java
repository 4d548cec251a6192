/*
 * Dispatches a click by the action code fixed at construction. Code 0 opens ProfileActivity from a
 * MainActivity, and code 1 opens StickerStoreActivity from a ProfileActivity. Any other code shows
 * a rewarded ad from a CoinsPurchaseActivity, with a RewardCoinsAction as the reward handler. The
 * constructor accepts any BaseAdActivity, but each branch casts to its own type, so the code must
 * match the activity passed.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.premium.RewardCoinsAction;
import app.ui2.AdManager;
import app.ui3.BaseAdActivity;

import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.premium.CoinsPurchaseActivity;
import com.soltetix.messenger.sticker.StickerStoreActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public NavigationClickListener(BaseAdActivity baseAdActivity, int i) {
        this.action = i;
        this.target = baseAdActivity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity;
        switch (this.action) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                MainActivity mainActivity2 = mainActivity;
                mainActivity.startActivity(new Intent(mainActivity2, ProfileActivity.class));
                return;
            case 1:
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                Intrinsics.checkNotNullParameter(profileActivity, "this$0");
                activity = profileActivity;
                profileActivity.startActivity(new Intent(activity, StickerStoreActivity.class));
                return;
            default:
                CoinsPurchaseActivity coinsPurchaseActivity = (CoinsPurchaseActivity) this.target;
                Intrinsics.checkNotNullParameter(coinsPurchaseActivity, "this$0");
                // The ad helper is read from the app's backgroundHelper field; when it is null,
                // the click does nothing and no RewardCoinsAction is created.
                AdManager adManager = coinsPurchaseActivity.getApp().backgroundHelper;
                if (adManager != null) {
                    adManager.showRewardedAd(coinsPurchaseActivity, new RewardCoinsAction(coinsPurchaseActivity), null);
                    return;
                }
                return;
        }
    }
}
