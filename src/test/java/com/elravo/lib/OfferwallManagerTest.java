/*
 * Checks OfferwallManager's offer wall and rewarded video against the Fyber test double. Both
 * Fyber and has_video hold static state, so start() resets them before each game. Shows appear as
 * activities started for result, rewards reach native code as nativeOnReceiveReward(id, coins),
 * and the Amazon build turns every call into a no-op.
 */
package com.elravo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elravo.GameRun;
import com.elravo.maritimekingdomandrnew.Game;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

import host.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferwallManagerTest {
    static Game start() {
        // Clears offers and credits left by an earlier test; has_video is likewise static, so it
        // is zeroed too.
        Fyber.reset();
        OfferwallManager.has_video = 0;
        return GameRun.start(0).get();
    }

    static IntentForResult shown(Game game) {
        // Runs the UI queue so a requested show has been started, then returns it, or null when
        // nothing was launched.
        GameRun.ui();
        return shadowOf(game).getNextStartedActivityForResult();
    }

    @Test
    public void offerwallResultCreditsCoins() {
        Game game = start();
        Fyber.offer(AdFormat.OFFER_WALL);
        OfferwallManager.nativeDoShowOfferwall(30);
        // Before nativeInit, asking for the wall launches nothing even though an offer exists.
        assertNull(shown(game));
        OfferwallManager.nativeInit();
        GameRun.gl();
        OfferwallManager.nativeDoShowOfferwall(30);
        IntentForResult wall = shown(game);
        assertEquals(879510, wall.requestCode);
        assertEquals("OFFER_WALL", wall.intent.getStringExtra("format"));

        Fyber.credit(25);
        // The OK result triggers a credit check whose 25 coins come back tagged with the 30 passed
        // to the show call.
        shadowOf(game).receiveResult(wall.intent, Activity.RESULT_OK, null);
        GameRun.ui();
        GameRun.gl();
        assertEquals(List.of("nativeOnReceiveReward(30, 25)"), NativeSide.named("nativeOnReceiveReward"));
    }

    @Test
    public void videoChecksAndShowsAndAmazonBuildReturnsAtOnce() {
        Game game = start();
        OfferwallManager.nativeInit();
        GameRun.gl();
        OfferwallManager.nativeCheckReward();
        GameRun.ui();
        // A check with nothing on offer still reports a reward of 0 coins, and no video is
        // available.
        assertEquals(0, OfferwallManager.nativeIsHasVideo(30));
        Fyber.offer(AdFormat.REWARDED_VIDEO);
        Fyber.credit(7);
        OfferwallManager.nativeCheckReward();
        GameRun.ui();
        GameRun.gl();
        assertEquals(1, OfferwallManager.nativeIsHasVideo(30));
        assertEquals(List.of("nativeOnReceiveReward(30, 0)", "nativeOnReceiveReward(30, 7)"), NativeSide.named("nativeOnReceiveReward"));
        OfferwallManager.nativeDoShowVideo(30);
        IntentForResult video = shown(game);
        assertEquals(879510, video.requestCode);
        assertEquals("REWARDED_VIDEO", video.intent.getStringExtra("format"));

        // From here on, the build counts as Amazon.
        NativeSide.amazon = 1;
        Fyber.offer(AdFormat.OFFER_WALL);
        Fyber.credit(5);
        OfferwallManager.nativeDoShowOfferwall(30);
        OfferwallManager.nativeDoShowVideo(30);
        OfferwallManager.nativeCheckReward();
        assertNull(shown(game));
        GameRun.gl();
        // Only the Google build's video request answered: 0 coins then, none of the 5 since.
        assertEquals(List.of("nativeOnReceiveReward(30, 0)", "nativeOnReceiveReward(30, 7)", "nativeOnReceiveReward(30, 0)"),
            NativeSide.named("nativeOnReceiveReward"));
        // All three queries answer 0 in the Amazon build, so their sum must be 0.
        assertEquals(0, OfferwallManager.nativeIsHasVideo(30) + OfferwallManager.nativeIsHasOfferwall(30) + OfferwallManager.nativeGetAvailableReward(30));
    }
}
