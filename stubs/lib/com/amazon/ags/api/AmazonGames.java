/* Stand-in for GameCircle's AmazonGames: the clients of an initialized service. */
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.player.PlayerClient;

public interface AmazonGames {
    LeaderboardsClient getLeaderboardsClient();
    AchievementsClient getAchievementsClient();
    PlayerClient getPlayerClient();
}
