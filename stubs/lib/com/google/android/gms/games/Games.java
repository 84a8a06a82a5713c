/*
 * Stand-in for Google Play Games: the player's best score per leaderboard and the unlocked
 * achievements are kept here (public, read by tests); the leaderboard and achievement screens are
 * plain Intents. Every call needs a connected client, as the service does.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final class Leaderboards {
        /** Best score per leaderboard id. */
        public static final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            connected(client);
            scores.merge(leaderboardId, score, Math::max);
            Log.i("Games", "score " + score + " on " + leaderboardId);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            connected(client);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }

    public static final class Achievements {
        public static final Set<String> unlocked = ConcurrentHashMap.newKeySet();

        public static void unlock(GoogleApiClient client, String achievementId) {
            connected(client);
            unlocked.add(achievementId);
            Log.i("Games", "unlocked " + achievementId);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            connected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        return connected(client).getAccountName();
    }

    /** Signs the player out, which ends the client's connection. */
    public static void signOut(GoogleApiClient client) {
        connected(client).disconnect();
        Log.i("Games", "signed out");
    }

    private static GoogleApiClient connected(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return client;
    }
}
