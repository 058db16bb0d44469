// Stand-in for Google Play Games (not served, and not rebuilt): a player's score on a leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {

    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
