/*
 * Reconciles one achievement type's local count, kept in AchievementPrefs, with the signed-in
 * player's score on one leaderboard once the score lookup task completes. Whichever side is higher
 * overwrites the other: a higher remote score is written to prefs, and a higher local count is
 * submitted to the leaderboard. After the lookup, successful or not, the listener calls
 * owner.restoreScores with the same context, account and achievements map. The type and
 * leaderboardId fields pair one leaderboard with one local counter for each listener.
 */
package app.achievement;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.soltetix.messenger.App;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * Reconciles the local count of an achievement type with its leaderboard score, keeping the
 * higher one on both sides, then continues restoring scores.
 */
public final class LeaderboardSyncListener implements OnCompleteListener<AnnotatedData<LeaderboardScore>> {
    public final AchievementPrefs prefs;
    public final Achievement.AchievementType achievementType;
    public final Context context;
    public final GoogleSignInAccount account;
    public final String leaderboardId;
    public final AchievementReceiver owner;
    /**
     * Raw map that is not read here, only passed on to restoreScores.
     */
    public final Map achievements;

    public LeaderboardSyncListener(AchievementPrefs prefs, Achievement.AchievementType achievementType, Context context,
                            GoogleSignInAccount account, String leaderboardId, AchievementReceiver owner, Map achievements) {
        this.prefs = prefs;
        this.achievementType = achievementType;
        this.context = context;
        this.account = account;
        this.leaderboardId = leaderboardId;
        this.owner = owner;
        this.achievements = achievements;
    }

    @Override
    public final void onComplete(Task<AnnotatedData<LeaderboardScore>> task) {
        AchievementPrefs prefs = this.prefs;
        Achievement.AchievementType achievementType = this.achievementType;
        Context context = this.context;
        GoogleSignInAccount account = this.account;
        String leaderboardId = this.leaderboardId;
        AchievementReceiver owner = this.owner;
        Map achievements = this.achievements;
        Intrinsics.checkNotNullParameter(prefs, "$prefs");
        Intrinsics.checkNotNullParameter(achievementType, "$achievementType");
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(account, "$account");
        Intrinsics.checkNotNullParameter(leaderboardId, "$leaderboardId");
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(achievements, "$achievements");
        // Every captured value and the task must be non-null, or these checks throw before any
        // comparison is made.
        Intrinsics.checkNotNullParameter(task, "result");

        if (task.isSuccessful()) {
            AnnotatedData<LeaderboardScore> annotatedLeaderboardScore = task.getResult();
            // Stays 0 when the task has no result or the player has no score, so with a local
            // count of 5 the else branch submits 5.
            long remoteScore = 0;
            if (annotatedLeaderboardScore != null) {
                LeaderboardScore leaderboardScore = annotatedLeaderboardScore.get();
                if (leaderboardScore != null)
                    remoteScore = leaderboardScore.getRawScore();
            }
            int localScore = prefs.getCountForType(achievementType);
            // Example: local 3 and remote 7 store 7 locally. Local 7 and remote 3 submit 7. Equal
            // values change nothing on either side.
            if (remoteScore > localScore) {
                App.Companion.logDebug("G10nReceiver.onSignedIn", "Restoring local score from Play Games: " + achievementType
                        + " " + localScore + " -> " + remoteScore);
                // The narrowing cast keeps only the low 32 bits of the long, so a raw score above
                // Integer.MAX_VALUE is not stored unchanged.
                prefs.setCountForType(achievementType, (int) remoteScore);
            } else if (localScore > remoteScore) {
                // Local score is higher: submit it to the leaderboard
                App.Companion.logDebug("G10nReceiver.onSignedIn", "Restoring Play Games score from local: " + achievementType
                        + " " + remoteScore + " -> " + localScore);
                // The submit task is not awaited or checked, so the chain below goes on whether or
                // not the upload succeeds.
                Games.getLeaderboardsClient(context, account).submitScore(leaderboardId, localScore);
            }
        } else {
            Exception e = task.getException();
            // A failed task may carry no exception, so a generic one is made and logError always
            // receives a value.
            if (e == null) {
                e = new Exception("Unknown failure");
            }
            App.Companion.logError("G10nReceiver.onSignedIn", e);
        }

        // Runs after any local write above, on both the success and failure paths.
        owner.restoreScores(context, account, achievements);
    }
}
