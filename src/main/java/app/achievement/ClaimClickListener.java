/*
 * Handles the claim button of a dialog by clearing a shared flag, closing the dialog and then
 * running the claim action stored at that moment. The flag and the action sit in Kotlin Ref boxes
 * shared with the code that built the listener. Writes made here are seen there, and an action
 * stored after construction is still the one that runs.
 */
package app.achievement;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Click listener for the claim button on the dialog
 */
public final class ClaimClickListener implements View.OnClickListener {
    public final Ref.BooleanRef openNextAchievementOrLevelUp;
    public final Dialog dialog;
    public final Ref.ObjectRef claimAction;

    public ClaimClickListener(Ref.BooleanRef openNextAchievementOrLevelUp, Dialog dialog, Ref.ObjectRef claimAction) {
        this.openNextAchievementOrLevelUp = openNextAchievementOrLevelUp;
        this.dialog = dialog;
        this.claimAction = claimAction;
    }

    @Override
    public final void onClick(View view) {
        Ref.BooleanRef openNextAchievementOrLevelUp = this.openNextAchievementOrLevelUp;
        Dialog dialog = this.dialog;
        Ref.ObjectRef claimAction = this.claimAction;
        Intrinsics.checkNotNullParameter(openNextAchievementOrLevelUp, "$openNextAchievementOrLevelUp");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Intrinsics.checkNotNullParameter(claimAction, "$claimAction");
        // Set before dismiss, so any code that the dismissal triggers and that reads this box
        // already sees false.
        openNextAchievementOrLevelUp.element = false;
        dialog.dismiss();
        // Read at click time rather than at construction, and cast to a no-argument function. A
        // null element skips the call.
        Function0 action = (Function0) claimAction.element;
        if (action != null) {
            action.invoke();
        }
    }
}
