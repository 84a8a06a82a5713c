package com.elravo.maritimekingdomandrnew;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elravo.GameRun;
import com.elravo.lib.Cocos2dxActivityExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private static Game started(int amazon) {
        Game game = GameRun.start(amazon).get();
        assertSame(game, Cocos2dxActivityExtension.shared());
        assertTrue(game.isResumed());
        assertNotNull(game.getFacebook());
        assertNotNull(game.getFunzayMobile());
        return game;
    }

    @Test
    public void googleBuildStartsWithPlayHelpers() {
        Game game = started(0);
        assertNotNull(game.getPurchasesHalper());
        assertNotNull(game.getGooglePlusManager());
        assertNull(game.getPurchasesHalperAmazon());
        assertNull(game.getGameCircleManager());
    }

    @Test
    public void amazonBuildStartsWithAmazonHelpers() {
        Game game = started(1);
        assertNotNull(game.getPurchasesHalperAmazon());
        assertNotNull(game.getGameCircleManager());
        assertNull(game.getPurchasesHalper());
        assertNull(game.getGooglePlusManager());
    }
}
