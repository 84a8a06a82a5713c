/*
 * Robolectric tests that bring up the Game activity, mostly through GameRun, and check which store
 * helpers each build argument creates: 0 gives the Google helpers and 1 the Amazon ones. The
 * shared `started` helper checks that the activity is the shared instance, is resumed and has its
 * Facebook and mobile helpers. The tests also check that a rotation keeps the same instance, that
 * pause and resume are quick, and that a fresh launch after destroy starts again.
 */
package com.elravo.maritimekingdomandrnew;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.elravo.GameRun;
import com.elravo.lib.Cocos2dxActivityExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Checks shared by every started run: the controller's activity must be what
     * Cocos2dxActivityExtension.shared() returns and must be resumed. It is returned so the caller
     * can assert more.
     */
    private static Game started(ActivityController<Game> run) {
        Game game = run.get();
        assertSame(game, Cocos2dxActivityExtension.shared());
        assertTrue(game.isResumed());
        assertNotNull(game.getFacebook());
        assertNotNull(game.getFunzayMobile());
        return game;
    }

    @Test
    public void googleBuildStartsWithPlayHelpersAndKeepsThemOnRotation() {
        ActivityController<Game> run = GameRun.start(0);
        Game game = started(run);
        Configuration turned = new Configuration(game.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame on the activity returned after the configuration change means Game must not
        // be recreated; a new instance would fail here.
        assertSame(game, started(run.configurationChange(turned)));
        assertNotNull(game.getPurchasesHalper());
        assertNotNull(game.getGooglePlusManager());
        assertNull(game.getPurchasesHalperAmazon());
        assertNull(game.getGameCircleManager());
    }

    @Test
    public void resumesAtOnceAndARelaunchAfterBackStartsAgain() {
        ActivityController<Game> run = GameRun.start(0);
        long before = System.nanoTime();
        run.pause().resume();
        // Pause followed by resume must finish within one second (1_000_000_000 ns).
        assertTrue(System.nanoTime() - before < 1_000_000_000L);
        run.pause().stop().destroy();
        // Builds a new Game directly, without GameRun, after the first one is destroyed; started
        // then requires shared() to point to this new instance.
        started(Robolectric.buildActivity(Game.class).setup());
    }

    @Test
    public void amazonBuildStartsWithAmazonHelpers() {
        Game game = started(GameRun.start(1));
        assertNotNull(game.getPurchasesHalperAmazon());
        assertNotNull(game.getGameCircleManager());
        assertNull(game.getPurchasesHalper());
        assertNull(game.getGooglePlusManager());
    }
}
