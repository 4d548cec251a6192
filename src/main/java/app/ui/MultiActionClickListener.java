/*
 * Dispatches a click to one of four actions by the code given at construction, casting the stored
 * target to the type each action needs. Code 0 shows the free coins dialog on a MainActivity. Code
 * 1 opens the Play Games leaderboard from a ProfileActivity, signing the user in first when
 * needed. Code 2 buys the tagged SkuDetails as ActionClickListener's default branch does, and any
 * other code cancels an AchievementDialog's dialog. A code that does not match its target makes
 * the cast throw ClassCastException.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.soltetix.messenger.App;
import com.soltetix.messenger.main.MainActivity;
import com.soltetix.messenger.main.ProfileActivity;
import com.soltetix.messenger.premium.CoinsPurchaseActivity;

import app.premium.LaunchPurchaseFlow;
import app.ui2.AchievementDialog;

import kotlin.jvm.internal.Intrinsics;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public MultiActionClickListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        Object obj;
        switch (this.action) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.showFreeCoinsDialog(true);
                return;
            case 1:
                ProfileActivity profileActivity = (ProfileActivity) this.target;
                Intrinsics.checkNotNullParameter(profileActivity, "this$0");
                GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(profileActivity);
                // The leaderboard is used only when a last signed-in account exists and has been
                // granted the games_lite scope; a null account or a missing scope both lead to
                // sign-in.
                boolean z = false;
                if (lastSignedInAccount != null && lastSignedInAccount.getGrantedScopes().contains(new Scope("https://www.googleapis.com/auth/games_lite"))) {
                    z = true;
                }
                if (z) {
                    // Success passes the leaderboard intent on to be started; failure is logged
                    // and nothing is opened here.
                    Games.getLeaderboardsClient(profileActivity, lastSignedInAccount).getLeaderboardIntent("CgkIpdy_oOAbEAIQAQ").addOnSuccessListener(new PushTokenListener(profileActivity)).addOnFailureListener(e -> App.logError("MultiActionClickListener", e));
                    return;
                } else {
                    // The sign-in result returns to the ProfileActivity's onActivityResult under
                    // request code 7; this click opens no leaderboard in this case.
                    profileActivity.startActivityForResult(GoogleSignIn.getClient(profileActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), 7);
                    return;
                }
            case 2:
                CoinsPurchaseActivity coinsPurchaseActivity = (CoinsPurchaseActivity) this.target;
                Intrinsics.checkNotNullParameter(coinsPurchaseActivity, "this$0");
                // A null tag, or a tag that is not a SkuDetails, leaves the click with no effect.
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
            default:
                AchievementDialog achievementDialog = (AchievementDialog) this.target;
                Intrinsics.checkNotNullParameter(achievementDialog, "this$0");
                Dialog dialog = achievementDialog.dialog;
                // A null dialog field is skipped without error.
                if (dialog != null) {
                    dialog.cancel();
                    return;
                }
                return;
        }
    }
}
