/* Stand-in for GameCircle's AchievementsClient: keeps each achievement's progress; the overlay is logged. */
package com.amazon.ags.api.achievements;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each achievement's highest percent and returns no response handle, unlike GameCircle.
 */
public class AchievementsClient {
    public final Map<String, Float> progress = new ConcurrentHashMap<String, Float>();

    public void updateProgress(String achievementId, float percentComplete) {
        progress.merge(achievementId, percentComplete, Math::max);
        Log.i("GameCircle", "achievement " + achievementId + " at " + percentComplete + "%");
    }

    public void showAchievementsOverlay() {
        Log.i("GameCircle", "achievements overlay shown");
    }
}
