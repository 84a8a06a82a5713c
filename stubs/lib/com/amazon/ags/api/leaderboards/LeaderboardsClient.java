/* Stand-in for GameCircle's LeaderboardsClient: keeps the best score per leaderboard; the overlay is logged. */
package com.amazon.ags.api.leaderboards;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
    public final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();

    public void submitScore(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
        Log.i("GameCircle", "score " + score + " on " + leaderboardId);
    }

    public void showLeaderboardsOverlay() {
        Log.i("GameCircle", "leaderboards overlay shown");
    }
}
