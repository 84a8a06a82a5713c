/*
 * Tests of the Funzay bridge. Game is started, nativeInit points it at a local FunzayServer, and
 * the FzService intent it starts is then run by hand. The tests check the login fields the server
 * receives, the controller state set by the native setters, and the pause and resume gates on
 * notifications and pushes. They also cover back-key handling while the overlay shows, the
 * messages the page's bridge forwards to native code, and push tokens on Google and Amazon builds.
 */
package com.elravo.fzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.GameRun;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.exceptions.LoginException;
import com.elravo.fzmobile.fzview.FzController;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.utils.DeviceInfo;
import com.elravo.fzmobile.utils.PrefsHelper;
import com.elravo.lib.CFunzayMobile;
import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.lib.Device;
import com.elravo.maritimekingdomandrnew.Game;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import host.FunzayServer;
import host.NativeSide;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FunzayJobsTest {
    private FunzayServer server;

    /**
     * Device.mIsLockBackBtn is static and one test unlocks it, so it is locked again here. The
     * server is stopped even when a test fails.
     */
    @After
    public void tearDown() {
        if (server != null) server.stop();
        ReflectionHelpers.setStaticField(Device.class, "mIsLockBackBtn", true);
    }

    private static CFunzayMobile fz() {
        return Cocos2dxActivityExtension.shared().getFunzayMobile();
    }

    /** nativeInit against a server that knows the key "key"; answers the started FzService intent. */
    private Intent init(String key) throws Exception {
        server = new FunzayServer("key", "secret");
        CFunzayMobile.nativeInit(key, "secret", "1.0", server.url(), "mk", "7", "support-1");
        GameRun.ui();
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!FzService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Runs the started service as the device would. */
    private static void runService(Intent intent) {
        // Creates the service and delivers one start command, as the system would after
        // startService.
        Robolectric.buildService(FzService.class, intent).create().startCommand(0, 1);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The login finishes off the test thread, so this polls every 20 ms of real time and gives
        // up after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /**
     * Sends both halves of a back press, then waits for the GL thread before the caller checks
     * nativeOnBackClick.
     */
    private static void back(Activity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameRun.gl();
    }

    private static void assertAllowed(boolean allowed, FzController c) {
        assertEquals(allowed, c.isNotificationsAllowed());
        assertEquals(allowed, c.isPushesAllowed());
    }

    @Test
    public void initLogsInAndTheControllerKeepsWhatTheGameGives() throws Exception {
        Game game = GameRun.start(0).get();
        Intent intent = init("key");
        FzView view = fz().mFunzayView;
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.indexOfChild(view) >= 0);
        FzController c = view.getController();
        // Until the game resumes the bridge, neither notifications nor pushes are allowed.
        assertAllowed(false, c);
        assertTrue(view.isShareable());
        // The support id given to nativeInit is stored under "inGamePlayerId".
        assertEquals("support-1", PrefsHelper.getString(game, "inGamePlayerId", ""));

        runService(intent);
        // Waits until the first login's answer matches the fzudid that DeviceInfo now holds.
        waitFor(() -> server.logins.size() == 1 && server.logins.get(0).get("answer").equals(DeviceInfo.getFzudid()));
        Map<String, String> login = server.logins.get(0);
        assertEquals("key 1.0 7 support-1", login.get("consumerKey") + " " + login.get("gameVersion") + " "
                + login.get("playerLevel") + " " + login.get("supportId"));
        // The stored id goes with the next login (the service reloads it from the preferences).
        runService(intent);
        waitFor(() -> server.logins.size() == 2);
        // The second login sends the first login's answer as its fzudid.
        assertEquals(login.get("answer"), server.logins.get(1).get("fzudid"));
        assertEquals(0, server.refused);

        CFunzayMobile.nativeSetLevel(12);
        CFunzayMobile.nativeSetSupportId("support-2");
        CFunzayMobile.nativeSetPushData("token-1");
        // subjectAmount 100 comes back from the payment JSON as the double 100.0.
        CFunzayMobile.nativeSetPurchaseData("order-1", "USD", 4.99, "gold", 100);
        assertEquals(12, c.getPlayerLevel());
        assertEquals("support-2", c.getSupportId());
        assertEquals("token-1", c.getPushToken());
        JSONObject p = c.getPayments().get(0);
        assertEquals("order-1 USD 4.99 gold 100.0", p.getString("orderKey") + " " + p.getString("currency") + " "
                + p.getDouble("amount") + " " + p.getString("subjectCurrency") + " " + p.getDouble("subjectAmount"));
    }

    @Test
    public void pauseResumeOverlayPageBackAndPush() throws Exception {
        ActivityController<Game> run = GameRun.start(0);
        Game game = run.get();
        runService(init("key"));
        CFunzayMobile fz = fz();
        FzController c = fz.mFunzayView.getController();
        // nativeResume and nativePause switch both flags, and so do the activity's own pause and
        // resume.
        CFunzayMobile.nativeResume();
        assertAllowed(true, c);
        CFunzayMobile.nativePause();
        assertAllowed(false, c);
        CFunzayMobile.nativeResume();
        run.pause();
        assertAllowed(false, c);
        run.resume();
        assertAllowed(true, c);

        // Unlocked for the back presses below.
        Device.unlockBackBtn();
        CFunzayMobile.nativeShowGICenter();
        FzView view = fz.mFunzayView;
        assertEquals(server.url() + "/v2/center", shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(fz.mIsShow);
        // the page plays through the bridge that the page's JavaScript calls
        FzView.Bridge page = (FzView.Bridge) shadowOf(view).getJavascriptInterface("FzBridge");
        // After fz_offerShow, the first back press clears mIsShow but leaves the view visible. The
        // second press hides the view, and only the third reaches the game as nativeOnBackClick.
        page.postMessage("fz_offerShow", "[]");
        back(game);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(fz.mIsShow);
        back(game);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(NativeSide.named("nativeOnBackClick").isEmpty());
        back(game);
        assertEquals(1, NativeSide.named("nativeOnBackClick").size());

        Device.startPushInit();
        // The controller's push token is whatever GCM registration returns for the sender id.
        assertEquals(GoogleCloudMessaging.getInstance(game).register("YOUR_GCM_SENDER_ID"), c.getPushToken());

        // fz_userReward forwards its two array items. fz_setUnreadAmount is forwarded only with an
        // array argument, so the plain "4" is dropped, and fz_other is not forwarded at all. That
        // leaves three calls.
        page.postMessage("fz_userReward", "[\"gold\",5]");
        page.postMessage("fz_userReward", "[\"gems\",2]");
        page.postMessage("fz_setUnreadAmount", "[4]");
        page.postMessage("fz_setUnreadAmount", "4");
        page.postMessage("fz_other", "[4]");
        GameRun.gl();
        assertEquals("[onReceiveMessage(gold, 5), onReceiveMessage(gems, 2), onReceiveMessage(fz_setUnreadAmount, 4)]",
                NativeSide.named("onReceiveMessage").toString());
    }

    @Test
    public void loginWithAnotherKeyIsRefusedAndAmazonGetsNoPushToken() throws Exception {
        Game game = GameRun.start(1).get();
        Intent intent = init("other");
        // On an Amazon build (1) the settings have GCM disabled.
        assertFalse(((Settings) intent.getSerializableExtra(FzService.KEY_SETTINGS)).isGcmEnabled());
        runService(intent);
        // The server knows only the key "key", so the service logs a LoginException and the server
        // counts one refusal.
        waitFor(() -> ShadowLog.getLogsForTag("FzService").stream().anyMatch(l -> l.throwable instanceof LoginException));
        assertEquals(1, server.refused);
        assertTrue(server.logins.isEmpty());
        assertNull(DeviceInfo.getFzudid());

        Device.startPushInit();
        // On Amazon, push init leaves the token empty, and the game keeps running.
        assertEquals("", fz().mFunzayView.getController().getPushToken());
        GameRun.gl();
        assertFalse(game.isFinishing());
    }
}
