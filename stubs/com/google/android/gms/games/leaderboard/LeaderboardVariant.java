// Stand-in for Google Play Games (not served, and not rebuilt): which scores a leaderboard load covers.
package com.google.android.gms.games.leaderboard;

public class LeaderboardVariant {

    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;
}
