// Stand-in for Play Games' LeaderboardsClient: every request fails (no games services), submitted scores are dropped.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forException(new IllegalStateException("Play Games is not available"));
    }

    /**
     * Dropped here; the real client sends the score to the leaderboard.
     */
    public void submitScore(String leaderboardId, long score) {
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        return Tasks.forException(new IllegalStateException("Play Games is not available"));
    }
}
