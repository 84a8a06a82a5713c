/*
 * Robolectric tests that drive the Facebook bridge through its native entry points on a freshly
 * started Google build of Game. They check the callbacks the bridge makes, as recorded in
 * NativeSide.calls, and what the fake Request and AppEventsLogger stored. Each test first calls
 * start, which registers delegate 7 and optionally logs in. After each native call a test runs
 * settle, so the main looper and the GL thread have done their work before anything is asserted.
 */
package com.elravo.facebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.elravo.GameRun;
import com.elravo.lib.Cocos2dxActivityExtension;
import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Session;

import host.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    /**
     * Static state outlives a single test, so the active session and the photo flag are reset
     * before Game starts. The recorded calls are cleared last, so the login callbacks made during
     * setup never show up in a test's assertions.
     */
    private static void start(boolean login) {
        Session.setActiveSession(null);
        FacebookHelper.isActiveSendPhoto = false;
        GameRun.start(0);
        NativeFacebookHelper.nativeInitWithSessionDelegate("app", 7);
        if (login) {
            authorize();
            settle();
        }
        NativeSide.calls.clear();
    }

    /** The fake clock starts near 0: let the 2 s since the last (no) login pass first. */
    private static void authorize() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NativeFacebookHelper.nativeAuthorize(new String[] {"publish_actions"});
    }

    /** Login results pass the GL thread twice. */
    private static void settle() {
        // The main looper runs first, so what it posts is already queued on the GL thread. Each gl
        // waits only for what was queued before it, so the second call also covers work that the
        // first one queued.
        GameRun.ui();
        GameRun.gl();
        GameRun.gl();
    }

    /**
     * Returns the most recent recorded call with this prefix, or null if there is none, so that
     * assertEquals fails with a readable value.
     */
    private static String last(String prefix) {
        List<String> calls = NativeSide.named(prefix);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Test
    public void authorizeReinitAndLogout() {
        start(false);
        assertNull(Session.getActiveSession());
        assertEquals(0, NativeFacebookHelper.nativeIsSessionValid());

        authorize();
        settle();
        // There is exactly one login callback, and it carries the delegate id 7 that start passed
        // to init.
        assertEquals(asList("nativeFbDidLogin(7)"), NativeSide.calls);
        assertEquals(1, NativeFacebookHelper.nativeIsSessionValid());
        String token = NativeFacebookHelper.nativeGetToken();
        // The token has the form digits-hex. Later tests use the digits before the '-' as the user
        // id.
        assertTrue(token, token.matches("\\d+-[0-9a-f]+"));
        // Authorizing again while the session is open gives no second nativeFbDidLogin and keeps
        // the same token.
        NativeFacebookHelper.nativeAuthorize(new String[] {"publish_actions"});
        settle();
        assertEquals(1, NativeSide.named("nativeFbDidLogin").size());
        assertEquals(token, NativeFacebookHelper.nativeGetToken());

        // as after a restart: the cached token opens the session again
        Session.setActiveSession(null);
        // With only the in-memory session dropped, the cached token reopens it. Later callbacks go
        // to the new delegate, 8.
        NativeFacebookHelper.nativeInitWithSessionDelegate("app", 8);
        settle();
        assertEquals(1, NativeFacebookHelper.nativeIsSessionValid());
        assertEquals(token, NativeFacebookHelper.nativeGetToken());

        NativeFacebookHelper.nativeLogout();
        settle();
        assertEquals("nativeFbDidLogout(8)", last("nativeFbDidLogout"));
        assertEquals(0, NativeFacebookHelper.nativeIsSessionValid());
        // The logout cleared the cache, so the same re-init no longer yields a session.
        Session.setActiveSession(null);
        NativeFacebookHelper.nativeInitWithSessionDelegate("app", 8);
        settle();
        assertNull(Session.getActiveSession());
    }

    /**
     * Asserts that the latest dialog is showing. In these tests button1 sends the dialog and
     * button2 cancels it.
     */
    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void dialogsSendAndCancel() {
        start(true);
        NativeFacebookHelper.nativeDialog("feed", "{\"name\":\"Fleet\"}", 5);
        shown().findViewById(android.R.id.button1).performClick();
        settle();
        String done = last("nativeFbDidComplete");
        // The completion echoes the dialog's parameters as "key, value" pairs, adds a post_id, and
        // ends with the callback id 5.
        assertTrue(done, done.contains("name, Fleet") && done.contains("post_id, ") && done.endsWith("], 5)"));

        NativeFacebookHelper.nativeDialog("apprequests", "{\"message\":\"Join\"}", 6);
        shown().findViewById(android.R.id.button1).performClick();
        settle();
        done = last("nativeFbDidComplete");
        assertTrue(done, done.contains("message, Join") && done.contains("request, ") && done.endsWith("], 6)"));

        // This overload takes no parameter JSON; only the callback id comes back on cancel.
        NativeFacebookHelper.nativeDialog("apprequests", 9);
        shown().findViewById(android.R.id.button2).performClick();
        settle();
        assertEquals(asList("nativeFbDialogOnCancel(9)"), NativeSide.named("nativeFbDialogOnCancel"));

        // the session closes while the dialog shows: sending fails
        NativeFacebookHelper.nativeDialog("apprequests", 10);
        Dialog open = shown();
        // Closing the session while the dialog shows makes sending report "some error". The
        // completion count stays at the two from above.
        Session.getActiveSession().closeAndClearTokenInformation();
        open.findViewById(android.R.id.button1).performClick();
        settle();
        assertEquals(asList("nativeFbDialogOnFail(some error, 10)"), NativeSide.named("nativeFbDialogOnFail"));
        assertEquals(2, NativeSide.named("nativeFbDidComplete").size());

        // A dialog name the bridge has no dialog for fails at once, and the failure names it.
        NativeFacebookHelper.nativeDialog("share", "{}", 11);
        settle();
        assertEquals("nativeFbDialogOnFail(no dialog share, 11)", last("nativeFbDialogOnFail"));
    }

    @Test
    public void graphAndMethodRequestsOpenGraphActionAndPhotos() {
        start(true);
        String user = NativeFacebookHelper.nativeGetToken().split("-")[0];
        // The returned request ids count up from 1 in this test: 1, 2, then 3 for the method
        // request.
        assertEquals(1, NativeFacebookHelper.nativeRequestWithGraphPath("me", 4));
        assertEquals(2, NativeFacebookHelper.nativeRequestWithGraphPath("me/scores", "{\"score\":1250}", "POST", 5));
        settle();
        // The last stored "me/scores" entry holds the posted score and the id the fake store gave
        // it.
        List<Bundle> scores = Request.stored("me/scores");
        String score = scores.get(scores.size() - 1).getString("id");
        assertEquals("1250", scores.get(scores.size() - 1).getString("score"));
        assertEquals(3, NativeFacebookHelper.nativeRequestWithMethodName("me/scores", "{}", "GET", 6));
        settle();
        assertEquals(asList("nativeFbRequestOnComplete(1, 4, {\"id\":\"" + user + "\"})",
                "nativeFbRequestOnComplete(2, 5, {\"id\":\"" + score + "\"})"), NativeSide.calls.subList(0, 2));
        // The GET by method name returns a data list that holds the stored score "1250" and its
        // id.
        String method = NativeSide.calls.get(2);
        assertTrue(method, method.startsWith("nativeFbRequestOnComplete(3, 6, {\"data\":[") && method.contains("\"score\":\"1250\"")
                && method.contains(score));

        // action_name and object_name build the path "me/maritime-kingdom:sail", and the url is
        // stored under the object name "ship".
        NativeFacebookHelper.nativePostOGObject("me/og", "{\"action_name\":\"sail\",\"object_name\":\"ship\",\"url\":\"http://x/s\"}", 3);
        settle();
        List<Bundle> actions = Request.stored("me/maritime-kingdom:sail");
        assertEquals("http://x/s", actions.get(actions.size() - 1).getString("ship"));
        // The Open Graph post completes with request id 0 and the id of the stored action.
        assertEquals("nativeFbRequestOnComplete(0, 3, {\"id\":\"" + actions.get(actions.size() - 1).getString("id") + "\"})", last("nativeFbRequestOnComplete"));

        // Counts are taken relative to what the store already holds.
        int photos = Request.stored("me/photos").size();
        // The buffer is 2 wide × 3 high × 4 bytes of RGBA, which is 24 bytes. The stored picture's
        // height of 3 shows the dimensions got through.
        byte[] rgba = new byte[2 * 3 * 4];
        // Together with the next call, this adds just one stored photo; the later single extension
        // call adds another.
        NativeFacebookHelper.nativePostPhoto(rgba, 2, 2, 3);
        Cocos2dxActivityExtension.nativePostPhoto(rgba, 2, 2, 3, 1, 0);
        settle();
        List<Bundle> stored = Request.stored("me/photos");
        assertEquals(photos + 1, stored.size());
        Bitmap picture = stored.get(photos).getParcelable("picture");
        assertEquals(3, picture.getHeight());
        Cocos2dxActivityExtension.nativePostPhoto(rgba, 2, 2, 3, 1, 0);
        settle();
        assertEquals(photos + 2, Request.stored("me/photos").size());
    }

    @Test
    public void logEventsReachLogger() {
        start(false);
        // The logger may already hold entries, so only the tail after this count is compared.
        int before = AppEventsLogger.logged().size();
        // Codes 0 to 3 log activate, level achieved with a numeric value, tutorial completion, and
        // purchase with price and currency. The level "five" and the purchase without currencyCode
        // add nothing: only four entries appear.
        NativeFacebookHelper.nativeLogEvent(0, "");
        NativeFacebookHelper.nativeLogEvent(1, "5");
        NativeFacebookHelper.nativeLogEvent(2, "");
        NativeFacebookHelper.nativeLogEvent(3, "{\"price\":4.99,\"currencyCode\":\"USD\"}");
        NativeFacebookHelper.nativeLogEvent(1, "five");
        NativeFacebookHelper.nativeLogEvent(3, "{\"price\":1}");
        GameRun.ui();
        List<String> logged = AppEventsLogger.logged();
        assertEquals(asList("fb_mobile_activate_app", "fb_mobile_level_achieved 5.0", "fb_mobile_tutorial_completion",
                "fb_mobile_purchase 4.99 USD"), logged.subList(before, logged.size()));
    }
}
