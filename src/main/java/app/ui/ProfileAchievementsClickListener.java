/*
 * Opens AchievementsActivity on top of the ProfileActivity passed at construction each time the
 * view is clicked.
 */
package app.ui;

import android.view.View;

import com.soltetix.messenger.g10n.AchievementsActivity;
import com.soltetix.messenger.main.ProfileActivity;

public final class ProfileAchievementsClickListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public ProfileAchievementsClickListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(View view) {
        // The activity serves as both the launching component and the intent's source context.
        this.activity.startActivity(new android.content.Intent(this.activity, AchievementsActivity.class));
    }
}
