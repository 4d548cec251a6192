package app.achievement;

import android.content.Context;
import android.view.View;

import app.ui2.AchievementDialog;
import v8.k_2;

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
        k_2.e(viewHolder, "this$0");
        k_2.e(achievement, "$achievement");

        // Uses the holder's view context at click time.
        Context context = viewHolder.view.getContext();
        k_2.d(context, "view.context");

        // Null for this achievement type means the click does nothing.
        final AchievementDialog dialogActivity = AchievementDialog.createForAchievement(context, achievement.type);
        if (dialogActivity != null) {
            dialogActivity.show(null);
        }
    }
}
