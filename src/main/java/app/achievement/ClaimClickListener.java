package app.achievement;

import android.app.Dialog;
import android.view.View;

import v8.k_2;
import v8.r_2;
import v8.u_2;

/**
 * Click listener for the claim button on the dialog
 */
public final class ClaimClickListener implements View.OnClickListener {
    public final r_2 openNextAchievementOrLevelUp;
    public final Dialog dialog;
    public final u_2 claimAction;

    public ClaimClickListener(r_2 openNextAchievementOrLevelUp, Dialog dialog, u_2 claimAction) {
        this.openNextAchievementOrLevelUp = openNextAchievementOrLevelUp;
        this.dialog = dialog;
        this.claimAction = claimAction;
    }

    @Override
    public final void onClick(View view) {
        r_2 openNextAchievementOrLevelUp = this.openNextAchievementOrLevelUp;
        Dialog dialog = this.dialog;
        u_2 claimAction = this.claimAction;
        k_2.e(openNextAchievementOrLevelUp, "$openNextAchievementOrLevelUp");
        k_2.e(dialog, "$dialog");
        k_2.e(claimAction, "$claimAction");
        // Set to false before the dismiss, so it already reads false when dismissal is handled.
        openNextAchievementOrLevelUp.a = false;
        dialog.dismiss();
        // The claim action runs only after the dialog closes; when it is null, claiming just
        // closes the dialog.
        u8.a_2 action = (u8.a_2) claimAction.a;
        if (action != null) {
            action.invoke();
        }
    }
}
