// Stand-in for Google Play Games (not served, and not rebuilt): hands out the leaderboard client.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        // Ignores the account, which the real call requires.
        return new LeaderboardsClient(activity);
    }
}
