/*
 * Stand-in for GameCircle's AmazonGamesClient: initialize answers onServiceReady on the main looper
 * with the process's one client, which has a client for each feature asked for.
 */
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

/**
 * Never reports failure: each initialize call ends in onServiceReady on the main looper and never
 * in onServiceNotReady, which GameCircle calls when it cannot bind or authorize.
 */
public class AmazonGamesClient implements AmazonGames {
    /** The client of this process once initialized (tests reset it). */
    public static volatile AmazonGamesClient instance;

    private final LeaderboardsClient mLeaderboards;
    private final AchievementsClient mAchievements;
    private final PlayerClient mPlayer = new PlayerClient();

    private AmazonGamesClient(EnumSet<AmazonGamesFeature> features) {
        mLeaderboards = features.contains(AmazonGamesFeature.Leaderboards) ? new LeaderboardsClient() : null;
        mAchievements = features.contains(AmazonGamesFeature.Achievements) ? new AchievementsClient() : null;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static AmazonGamesClient getInstance() {
        return instance;
    }

    public static void initialize(Activity activity, final AmazonGamesCallback callback, final EnumSet<AmazonGamesFeature> features) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (instance == null) instance = new AmazonGamesClient(features);
                Log.i("AmazonGamesClient", "service ready with " + features);
                callback.onServiceReady(instance);
            }
        });
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return mLeaderboards;
    }

    public AchievementsClient getAchievementsClient() {
        return mAchievements;
    }

    public PlayerClient getPlayerClient() {
        return mPlayer;
    }
}
