/*
 * Robolectric tests of PurchasesHalper, the Google build's store bridge. They drive it through its
 * static native entry points and read the callbacks NativeSide records. `start` can install
 * PlayStoreBilling with 24 products before the game starts, so the tests cover a device without
 * billing and one with it. Callbacks arrive through the UI and GL queues, so the tests pump both
 * with GameRun before reading NativeSide; `await` repeats this until enough calls appear. The
 * tests cover unavailable billing, batched price loads, failed or cancelled purchases, and owned
 * purchases that fail verification.
 */
package com.elravo.purchases;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import com.elravo.GameRun;
import com.elravo.lib.CFunzayMobile;
import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.lib.Constants;
import com.elravo.maritimekingdomandrnew.Game;

import host.NativeSide;
import host.PlayStoreBilling;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasesHalperTest {
    final Application app = RuntimeEnvironment.getApplication();
    PlayStoreBilling store;
    ActivityController<Game> game;

    /** Game on a Google build; with Play's billing service (sku0..sku23 sold) when store. */
    PurchasesHalper start(boolean withStore) throws Exception {
        if (withStore) {
            // The store is installed ahead of GameRun.start; the tests expect mIsEndSetup to be
            // true after start only on this path.
            store = PlayStoreBilling.install(app);
            // sku0 is the only product priced in roubles, at 99,000,000 micros.
            // pricesLoadTwentyAtATime expects it back as price 99.0 with localizedPrice "99,00
            // RUB".
            store.add("sku0", "Gold", "99,00 \u20bd", 99000000L, "RUB");
            // sku1 to sku23 cost 990000 micros in USD each. With sku0 that makes 24 products, one
            // fewer than the 25 keys requested in pricesLoadTwentyAtATime.
            for (int i = 1; i < 24; i++) store.add("sku" + i, "Item " + i, "$0.99", 990000L, "USD");
        }
        game = GameRun.start(0);
        return Cocos2dxActivityExtension.shared().getPurchasesHalper();
    }

    static List<String> await(String name, int n) throws InterruptedException {
        // Polls for up to 500 rounds, about 5 s. Each round pumps the UI and GL queues and sleeps
        // 10 ms, until n calls with the prefix are recorded. It returns whatever is there even if
        // there are fewer, so callers must check the size.
        for (int i = 0; i < 500 && NativeSide.named(name).size() < n; i++) {
            GameRun.ui();
            GameRun.gl();
            Thread.sleep(10);
        }
        return NativeSide.named(name);
    }

    static String arg(String call) {
        // Takes the text between the first '(' and the last character, which is the argument list
        // of a recorded call such as "name(json)". For one-argument calls, that is the argument
        // itself.
        return call.substring(call.indexOf('(') + 1, call.length() - 1);
    }

    @Test public void withoutPlayStoreBillingIsUnavailable() throws Exception {
        PurchasesHalper h = start(false);
        assertFalse(h.mIsEndSetup);
        PurchasesHalper.nativeGetPriceByKey("[\"sku1\"]");
        PurchasesHalper.nativePurchaseItem("sku1");
        GameRun.ui();
        GameRun.gl();
        // The "nativeP" prefix covers nativePriceDidComplateLoad, nativePriceDidFailLoad and
        // nativePurchaseDidFailed. With no billing, none of them may be called, and no purchase
        // screen may be launched.
        assertEquals(Collections.emptyList(), NativeSide.named("nativeP"));
        assertNull(shadowOf(game.get()).getLastIntentSenderRequest());
    }

    @Test public void pricesLoadTwentyAtATime() throws Exception {
        assertTrue(start(true).mIsEndSetup);
        JSONArray skus = new JSONArray();
        for (int i = 0; i < 25; i++) skus.put("sku" + i);
        PurchasesHalper.nativeGetPriceByKey(skus.toString());
        List<String> loads = await("nativePriceDidComplateLoad", 2);
        // The 25 keys reach the store as two queries, of 20 and 5 keys.
        assertEquals(Arrays.asList(20, 5), store.skuQueries);
        assertEquals(2, loads.size());
        JSONArray first = new JSONArray(arg(loads.get(0)));
        assertEquals(20, first.length());
        // The second batch, sku20 to sku24, yields 4 entries rather than 5, because sku24 is not
        // in the store.
        assertEquals(4, new JSONArray(arg(loads.get(1))).length());
        for (int i = 0; i < 20; i++) {
            JSONObject o = first.getJSONObject(i);
            // sku0 is searched for within the first batch rather than read at a fixed index. The
            // test returns once sku0 is checked and fails only if it never appears.
            if (!o.getString("key").equals("sku0")) continue;
            assertEquals("Gold", o.getString("localizedTitle"));
            assertEquals(99.0, o.getDouble("price"), 1e-9);
            // The expected localized price puts the currency code RUB in place of the symbol in
            // the store's price string.
            assertEquals("99,00 RUB", o.getString("localizedPrice"));
            assertEquals("RUB", o.getString("code"));
            return;
        }
        fail("sku0 missing: " + first);
    }

    @Test public void purchaseFailsVerificationOrWhenCancelled() throws Exception {
        start(true);
        ShadowActivity act = shadowOf(game.get());
        PurchasesHalper.nativePurchaseItem("sku1");
        ShadowActivity.IntentSenderRequest req = act.getLastIntentSenderRequest();
        // The first purchase launches the store's checkout with CODE_PURCHASES_ACTIVITY as its
        // request code.
        assertEquals(Constants.CODE_PURCHASES_ACTIVITY, req.requestCode);
        PurchasesHalper.nativePurchaseItem("sku2");
        // While the sku1 checkout is pending, a purchase of sku2 must not launch a second
        // checkout, so the last request stays the same object.
        assertSame(req, act.getLastIntentSenderRequest());
        // In the first round, the pending sku1 checkout is paid. In the second round, sku2 is
        // bought again and that checkout is cancelled. Both rounds are expected to end in
        // nativePurchaseDidFailed, with no completion.
        for (boolean pay : new boolean[] {true, false}) {
            if (!pay) PurchasesHalper.nativePurchaseItem("sku2");
            ActivityResult r = store.checkout(shadowOf(app).getNextStartedActivity(), pay);
            // The checkout result is fed back by hand with the same request code. The GL queue is
            // then pumped so the native callback is recorded before the next round.
            act.callOnActivityResult(Constants.CODE_PURCHASES_ACTIVITY, r.getResultCode(), r.getResultData());
            GameRun.gl();
        }
        assertEquals(Arrays.asList("nativePurchaseDidFailed(sku1)", "nativePurchaseDidFailed(sku2)"), NativeSide.named("nativeP"));
        assertEquals(Collections.emptyList(), NativeSide.named("nativeDidComplatePurchase"));
    }

    @Test public void unverifiedPurchasesAreNeitherRestoredNorConsumed() throws Exception {
        PurchasesHalper h = start(true);
        // Marks sku1 as already owned in the store before any restore is asked for.
        store.own("sku1", "");
        PurchasesHalper.nativeGetPriceByKey("[\"sku1\"]");
        // Restore and provide are issued only after the price answer has been recorded.
        await("nativePriceDidComplateLoad", 1);
        PurchasesHalper.nativeRestorePurchases();
        PurchasesHalper.nativeProvideItem("sku1");
        GameRun.gl();
        assertEquals(Collections.emptyList(), NativeSide.named("nativeDidComplatePurchase"));
        // The owned purchase must be neither reported to the native side nor consumed, and the
        // store must still hold it.
        assertEquals(Collections.emptyList(), store.consumed);
        assertEquals(1, store.owned.size());
        // Initializes CFunzayMobile against a loopback address before the game is torn down, so
        // teardown runs with it initialized. The outcome of this call is not checked.
        CFunzayMobile.nativeInit("key", "secret", "1", "http://127.0.0.1:9", "mk", "1", "");
        GameRun.ui();
        game.pause().stop().destroy();
        // After destroy, mHelper must be released and exactly one service connection must have
        // been unbound from the application.
        assertNull(h.mHelper);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
