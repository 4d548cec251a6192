/*
 * Opens the detail dialog for one achievement when its row is clicked. At click time the listener
 * takes the Context from the stored view holder's view, asks AchievementDialog for a dialog that
 * matches the achievement's type, and shows it with a completion callback that does nothing.
 */
package app.achievement;

import android.content.Context;
import android.view.View;

import app.ui2.AchievementDialog;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Opens the dialog of the clicked achievement.
 */
public final class AchievementClickListener implements View.OnClickListener {
    public final AchievementViewHolder owner;
    public final Achievement achievement;

    public AchievementClickListener(AchievementViewHolder owner, Achievement achievement) {
        this.owner = owner;
        this.achievement = achievement;
    }

    @Override
    public final void onClick(View view) {
        AchievementViewHolder viewHolder = owner;
        final Achievement achievement = this.achievement;
        // These checks throw if either captured value is null, before any dialog work starts.
        Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        Intrinsics.checkNotNullParameter(achievement, "$achievement");

        Context context = viewHolder.getView().getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");

        final AchievementDialog dialogActivity = AchievementDialog.createForAchievement(context, achievement.getType());
        // createForAchievement can return null, and then the click has no visible effect.
        if (dialogActivity != null) {
            dialogActivity.show(() -> Unit.INSTANCE);
        }
    }
}
