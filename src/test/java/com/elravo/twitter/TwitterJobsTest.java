/*
 * Robolectric tests of Twitter sign-in and posting against a loopback TwitterServer. They drive
 * NativeTwitterHalper's static entry points on the GL thread and read the results back from
 * NativeSide. `browse` plays the user's browser through authorization, `callback` hands the
 * redirect to Game as a new intent and returns the session delegate's answer, and `result` returns
 * the payload of a request's completion or failure. Every call passes delegate D, which each
 * recorded callback must echo. Before each test, a fresh game starts and the helper is initialized
 * again with the same key and secret.
 */
package com.elravo.twitter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.elravo.GameRun;
import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.maritimekingdomandrnew.Game;

import host.NativeSide;
import host.TwitterServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TwitterJobsTest {
    static final String KEY = "mk-key", SECRET = "mk-secret";
    /**
     * The delegate index passed to every call. Recorded callbacks are matched on it, as in
     * nativeTwDidLogin(7).
     */
    static final int D = 7;
    /** One server for the sandbox: twitter4j keeps its first configuration for tokens' URLs. */
    static TwitterServer server;
    ActivityController<Game> game;

    @Before
    public void start() throws Exception {
        // Only the recorded statuses are cleared between tests; the rest of the server's state
        // carries over.
        if (server == null) server = TwitterServer.start(KEY, SECRET);
        server.statuses.clear();
        // Cleared so that a photo thread left by an earlier test cannot pass this test's
        // assertNotNull.
        TwitterHalper.photoThread = null;
        startGame();
    }

    void startGame() {
        game = GameRun.start(0);
        // Initialization is queued to the GL thread like the other native calls, and onGl then
        // pumps that queue through GameRun.gl.
        onGl(() -> NativeTwitterHalper.nativeInitWithSessionDelegate(KEY, SECRET, D));
    }

    static void onGl(Runnable r) {
        Cocos2dxActivityExtension.shared().runOnGLThread(r);
        GameRun.gl();
    }

    static void await(BooleanSupplier c) throws InterruptedException {
        // Checks the condition every 10 ms for up to 10 s, pumping only the UI queue. On timeout,
        // the error lists every recorded call so it shows what did arrive.
        for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; calls " + NativeSide.calls);
            GameRun.ui();
        }
    }

    /** Authorizes as the game does and plays the browser: the callback the authenticate page redirects to. */
    String browse() throws Exception {
        onGl(NativeTwitterHalper::nativeAutorizate);
        GameRun.ui();
        Intent browser = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent must open the server's authenticate page with a request token in the
        // query.
        assertTrue(browser.getDataString().startsWith(server.base() + "/oauth/authenticate?oauth_token="));
        HttpURLConnection c = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        c.setInstanceFollowRedirects(false);
        String back = c.getHeaderField("Location");
        assertTrue(back, back.startsWith("oauth://maritimekingdom?oauth_token="));
        return back;
    }

    /** Delivers the callback to Game as a new intent; the session delegate's answer. */
    String callback(String uri) throws Exception {
        // Cleared first so that only the answer to this callback is matched.
        NativeSide.calls.clear();
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        await(() -> !NativeSide.named("nativeTw").isEmpty());
        // Returns all nativeTw callbacks as a list string, for example "[nativeTwDidLogin(7)]".
        return NativeSide.named("nativeTw").toString();
    }

    static final String DONE = "nativeTWRequestOnComplete", FAILED = "nativeTWRequestOnFail";

    /** What the answer to delegate D, which must be the given callback, was given. */
    static String result(String callback) throws Exception {
        // nativeTWRequestOnComplete and nativeTWRequestOnFail share this prefix. The first one
        // recorded must be the expected callback for delegate D.
        await(() -> !NativeSide.named("nativeTWRequestOn").isEmpty());
        String c = NativeSide.named("nativeTWRequestOn").get(0);
        assertTrue(c, c.startsWith(callback + "(" + D + ", "));
        NativeSide.calls.clear();
        // Strips "name(7, " and the final ')', leaving the payload, for example "{}" for a
        // completed post. The calls are cleared so the next result starts fresh.
        return c.substring((callback + "(" + D + ", ").length(), c.length() - 1);
    }

    @Test
    public void loginIsStoredUntilLogout() throws Exception {
        // A forged verifier must be refused: the delegate gets nativeTwDidNotLogin with reason 0,
        // and no session is kept.
        assertEquals("[nativeTwDidNotLogin(7, 0)]", callback(browse().replaceAll("oauth_verifier=.*", "oauth_verifier=forged")));
        assertEquals(0, NativeTwitterHalper.nativeIsSessionValid());
        assertEquals("[nativeTwDidLogin(7)]", callback(browse()));
        String token = NativeTwitterHalper.nativeGetToken();
        // The access token is expected to begin with the server's user id followed by '-'.
        assertTrue(token, token.startsWith(server.userId + "-"));
        assertEquals(1, NativeTwitterHalper.nativeIsSessionValid());

        // A fresh game and init must bring back the stored session and token without logging in
        // again.
        startGame();
        assertEquals(1, NativeTwitterHalper.nativeIsSessionValid());
        assertEquals(token, NativeTwitterHalper.nativeGetToken());
        onGl(() -> NativeTwitterHalper.nativeDoMeRequest(D));
        JSONObject me = new JSONObject(result(DONE));
        assertEquals(String.valueOf(server.userId), me.getString("id"));
        assertEquals(server.name, me.getString("name"));

        onGl(NativeTwitterHalper::nativeLogout);
        await(() -> !NativeSide.named("nativeTwDidLogout").isEmpty());
        assertEquals("[nativeTwDidLogout(7)]", NativeSide.named("nativeTw").toString());
        assertEquals(0, NativeTwitterHalper.nativeIsSessionValid());
        // After logout, the token reads as an empty string and the MyPref preferences no longer
        // hold oauth_token.
        assertEquals("", NativeTwitterHalper.nativeGetToken());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).contains("oauth_token"));
    }

    @Test
    public void postsMessageAndOnePhotoAtATime() throws Exception {
        onGl(() -> NativeTwitterHalper.nativeDoMeRequest(D));
        // Before login, the me request must fail with error text that is neither a JSON object nor
        // "null".
        String error = result(FAILED);
        assertFalse(error, error.startsWith("{") || error.equals("null"));

        callback(browse());
        onGl(() -> NativeTwitterHalper.nativePostMessage("Land ho!", D));
        assertEquals("{}", result(DONE));
        assertEquals("Land ho!", server.statuses.get(0).text);
        assertEquals(server.userId, server.statuses.get(0).userId);

        // A 4x4 RGBA image, 64 bytes, with every byte set to 0x7f.
        byte[] rgba = new byte[4 * 4 * 4];
        Arrays.fill(rgba, (byte) 0x7f);
        // Holds the server's media upload until released, so the first photo's thread is still
        // running when the second photo is posted.
        server.holdMedia = new CountDownLatch(1);
        onGl(() -> Cocos2dxActivityExtension.nativePostPhoto(rgba, D, 4, 4, 0, 1));
        Thread upload = TwitterHalper.photoThread;
        assertNotNull(upload);
        onGl(() -> NativeTwitterHalper.nativePostPhoto(rgba, D, 4, 4));
        // A second photo sent during an upload must not start a new thread, so photoThread is
        // still the first one.
        assertSame(upload, TwitterHalper.photoThread);
        server.holdMedia.countDown();
        // Releases the held upload and waits up to 10 s. Afterwards photoThread must be null and
        // only one photo status may exist, so the second photo was never posted.
        upload.join(10000);
        assertNull(TwitterHalper.photoThread);
        assertEquals(2, server.statuses.size());
        assertEquals("#MaritimeKingdom", server.statuses.get(1).text);
        byte[] png = server.statuses.get(1).media;
        // Bytes 1 to 3 of a PNG file read "PNG", so this checks that the uploaded image was
        // encoded as PNG.
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
        assertEquals("{}", result(DONE));

        // the user revokes the game's access: both posts fail
        ((Map<?, ?>) ReflectionHelpers.getField(server, "accessTokens")).clear();
        // With the server's access tokens cleared, the stored token is no longer accepted: the
        // message and the photo must both fail, and no status is added.
        onGl(() -> NativeTwitterHalper.nativePostMessage("Land ho!", D));
        assertFalse(result(FAILED).isEmpty());
        onGl(() -> NativeTwitterHalper.nativePostPhoto(rgba, D, 4, 4));
        assertFalse(result(FAILED).isEmpty());
        assertEquals(2, server.statuses.size());
    }
}
