// Stand-in for Google Play Games (not served, and not rebuilt), with no server: keeps the player's best score
// per leaderboard in the app's own preferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

    private final SharedPreferences scores;

    LeaderboardsClient(Context context) {
        scores = context.getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
    }

    public void submitScore(String leaderboardId, long score) {
        if (score > scores.getLong(leaderboardId, Long.MIN_VALUE))
            scores.edit().putLong(leaderboardId, score).commit();
    }

    /**
     * Span and collection are ignored here and the locally kept best comes back in an already
     * completed task, unlike the real client, which loads it from the Play Games server.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        LeaderboardScore score = scores.contains(leaderboardId) ? new LeaderboardScore(scores.getLong(leaderboardId, 0)) : null;
        return new Task<>(new AnnotatedData<>(score), null);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
        return new Task<>(intent, null);
    }
}
