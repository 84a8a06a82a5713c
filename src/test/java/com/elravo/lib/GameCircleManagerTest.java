/*
 * Drives the Amazon build (start flag 1) through GameCircleManager's static native entry points.
 * It checks the callbacks recorded in NativeSide, the scores and achievement progress held by the
 * client, the overlay log lines, and the session flag across logout and a second login.
 */
package com.elravo.lib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.ags.api.AmazonGamesClient;
import com.elravo.GameRun;

import host.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCircleManagerTest {
    /**
     * Collects, in logged order, the GameCircle-tagged messages that mention an overlay; this log
     * is the only sign the test has that a screen opened.
     */
    private static List<String> overlays() {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameCircle")) {
            if (item.msg.contains("overlay")) out.add(item.msg);
        }
        return out;
    }

    @Test
    public void loginKeepsProgressOpensOverlaysAndLogsOut() {
        AmazonGamesClient.instance = null;
        GameRun.start(1);
        NativeSide.calls.clear();
        // Sent before login; the empty score map checked after login shows this 5 is not delivered
        // later.
        GameCircleManager.nativeSendLeaderboardProgress("lb", 5);
        GameCircleManager.nativeLogin();
        // Runs queued UI work and then GL work so the login callbacks reach NativeSide before they
        // are compared.
        GameRun.ui();
        GameRun.gl();
        assertEquals(asList("nativeOnEndLogin()", "nativeOnDidLogin()", "nativeOnEndLogin()"), NativeSide.calls);
        assertEquals(1, GameCircleManager.nativeIsSessionValid());

        AmazonGamesClient client = AmazonGamesClient.getInstance();
        assertTrue(client.getLeaderboardsClient().scores.isEmpty());
        GameCircleManager.nativeSendLeaderboardProgress("lb", 42);
        GameCircleManager.nativeSendAchievementProgress("a1", 100);
        // At 99 this stays out of the progress map, while a1 at 100 is recorded.
        GameCircleManager.nativeSendAchievementProgress("a2", 99);
        assertEquals(Long.valueOf(42), client.getLeaderboardsClient().scores.get("lb"));
        assertEquals(Float.valueOf(100), client.getAchievementsClient().progress.get("a1"));
        assertFalse(client.getAchievementsClient().progress.containsKey("a2"));

        GameCircleManager.nativeOpenLeaderboard();
        GameCircleManager.nativeOpenAchievement();
        assertEquals(asList("leaderboards overlay shown", "achievements overlay shown"), overlays());

        NativeSide.calls.clear();
        GameCircleManager.nativeLogout();
        GameRun.gl();
        assertEquals(asList("nativeOnDidLogout()", "nativeOnEndLogin()"), NativeSide.calls);
        // Even after logout, the test expects the session check to answer 1.
        assertEquals(1, GameCircleManager.nativeIsSessionValid());

        NativeSide.calls.clear();
        // No queue is run here, yet both callbacks are expected at once, so this second login
        // reports synchronously.
        GameCircleManager.nativeLogin();
        assertEquals(asList("nativeOnDidLogin()", "nativeOnEndLogin()"), NativeSide.calls);
    }
}
