// Stand-in for Play Games' LeaderboardScore: only the raw score is read.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    long getRawScore();
}
