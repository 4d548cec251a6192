package ui;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.soltetix.messenger.main.ProfileActivity;

/**
 * Starts the leaderboard screen once Play Games hands out its intent. Its result (code 8) is not
 * handled.
 */
public final class LeaderboardIntentListener implements OnSuccessListener<Intent> {
    public final ProfileActivity activity;

    public LeaderboardIntentListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Intent intent) {
        activity.startActivityForResult(intent, 8);
    }
}
