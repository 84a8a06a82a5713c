/*
 * Covers the Google Play Games sign-in flow through GooglePlusManager's static native entry
 * points, with and without an account on the device. start() resets the shared leaderboard and
 * achievement state, and settle() runs the UI queue and then the GL queue. Tests then compare the
 * callbacks recorded in NativeSide, the fake score and unlock stores, and the requests the games
 * screens were launched with.
 */
package com.elravo.lib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.elravo.GameRun;
import com.elravo.maritimekingdomandrnew.Game;
import com.google.android.gms.games.Games;

import host.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusManagerTest {
    /**
     * The score and unlock collections are static and shared, so they are emptied first; calls are
     * cleared after setup, so only calls caused by the test remain.
     */
    private static Game start(boolean account) {
        Games.Leaderboards.scores.clear();
        Games.Achievements.unlocked.clear();
        Game game = GameRun.start(0).get();
        if (account) addAccount(game);
        NativeSide.calls.clear();
        return game;
    }

    private static void addAccount(Game game) {
        shadowOf(AccountManager.get(game)).addAccount(new Account("ann@gmail.com", "com.google"));
    }

    private static void settle() {
        GameRun.ui();
        GameRun.gl();
    }

    @Test
    public void accountLogsInKeepsProgressAndLogsOut() {
        start(true);
        // Sent before login; the empty stores checked after login show that neither value is
        // delivered later.
        GooglePlusManager.nativeSendLeaderboardProgress("lb", 5);
        GooglePlusManager.nativeSendAchievementProgress("a1", 100);
        GooglePlusManager.nativeLogin();
        settle();
        assertEquals(asList("nativeOnDidLogin(ann@gmail.com)", "nativeOnEndLogin()"), NativeSide.calls);
        assertEquals(1, GooglePlusManager.nativeIsSessionValid());
        assertEquals("ann@gmail.com", GooglePlusManager.nativeGetAccountName());
        assertTrue(Games.Leaderboards.scores.isEmpty());
        assertTrue(Games.Achievements.unlocked.isEmpty());

        GooglePlusManager.nativeSendLeaderboardProgress("lb", 42);
        GooglePlusManager.nativeSendAchievementProgress("a1", 100);
        // Only a1 at 100 ends up unlocked; 99 unlocks nothing.
        GooglePlusManager.nativeSendAchievementProgress("a2", 99);
        assertEquals(Long.valueOf(42), Games.Leaderboards.scores.get("lb"));
        assertEquals(Collections.singleton("a1"), Games.Achievements.unlocked);

        NativeSide.calls.clear();
        GooglePlusManager.nativeLogout();
        settle();
        assertEquals(asList("nativeOnDidLogout()", "nativeOnEndLogin()"), NativeSide.calls);
        // Unlike the Amazon build, logout here makes the session check answer 0.
        assertEquals(0, GooglePlusManager.nativeIsSessionValid());
    }

    @Test
    public void signInResolvesThenScreensOpenUntilSignedOut() {
        Game game = start(false);
        // With no account, opening a screen first launches the sign-in chooser and sends no native
        // callback yet.
        GooglePlusManager.nativeOpenLeaderboard();
        settle();
        IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Constants.RC_SIGN_IN, chooser.requestCode);
        assertTrue(NativeSide.calls.isEmpty());

        addAccount(game);
        // Adding the account before the OK result lets the resumed sign-in find it.
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(asList("nativeOnEndLogin()", "nativeOnDidLogin(ann@gmail.com)", "nativeOnEndLogin()"), NativeSide.calls);

        IntentForResult screen = null;
        Runnable[] opens = {GooglePlusManager::nativeOpenLeaderboard, GooglePlusManager::nativeOpenAchievement, GooglePlusManager::nativeOpen};
        // The third entry point, nativeOpen, opens the same achievements screen as
        // nativeOpenAchievement.
        String[] actions = {"VIEW_LEADERBOARDS", "VIEW_ACHIEVEMENTS", "VIEW_ACHIEVEMENTS"};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            screen = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(87878, screen.requestCode);
            assertEquals("com.google.android.gms.games." + actions[i], screen.intent.getAction());
        }

        NativeSide.calls.clear();
        // A 10001 result from a games screen signs the player out: one logout callback, two
        // end-of-login callbacks, no new login, and an invalid session.
        shadowOf(game).receiveResult(screen.intent, 10001, null);
        settle();
        assertEquals(1, NativeSide.named("nativeOnDidLogout").size());
        assertEquals(2, NativeSide.named("nativeOnEndLogin").size());
        assertEquals(0, GooglePlusManager.nativeIsSessionValid());
        assertFalse(NativeSide.calls.toString().contains("nativeOnDidLogin"));
    }
}
