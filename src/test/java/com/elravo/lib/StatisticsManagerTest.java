/*
 * Tests StatisticsManager's fan-out of launch, event, lifecycle and payment reports to analytics
 * services, each seen only through its log tag. log() and count() read those tagged lines, and
 * pay() builds the payment JSON that the native side would send. The tests check which services
 * receive each report and with which keys, for both the Google and the Amazon build, and how a
 * payment's sandbox, first-payment and price fields decide where it goes.
 */
package com.elravo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elravo.GameRun;
import com.elravo.maritimekingdomandrnew.Game;
import com.elravo.purchases.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    /**
     * Every message logged under the tag, in the order logged.
     */
    static List<String> log(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) out.add(i.msg);
        return out;
    }

    static int count(String tag, String part) {
        int n = 0;
        for (String m : log(tag)) if (m.contains(part)) n++;
        return n;
    }

    /**
     * The price argument is a whole "price" field with its trailing comma, or an empty string to
     * leave the price out.
     */
    static String pay(int sandbox, int first, String price) {
        return "{\"is_sandbox\":" + sandbox + ",\"is_first_payment\":" + first + ",\"token\":\"T1\",\"product_name\":\"Gold\","
            + "\"key\":\"gold\"," + price + "\"code\":\"USD\",\"category\":\"coins\",\"base_currency_price\":\"100\"}";
    }

    @Test
    public void launchSetsUpServicesAndSendsRegistrationUntilConnected() {
        GameRun.start(0);
        // With the last connection state 0, this launch counts as the first one seen with no
        // connection.
        Device.mLastConnectState = 0;
        ShadowLog.clear();
        StatisticsManager.nativeApplicationDidFinishLaunching();
        String adId = Device.getAdvertisingId();
        assertEquals(36, adId.length());
        // Only the first two lines under this tag are fixed; any later lines are not checked.
        assertEquals(List.of("init(YOUR_MAT_APPID, YOUR_MAT_KEY)", "setGoogleAdvertisingId(" + adId + ", false)"), log("MAT").subList(0, 2));
        assertEquals(List.of("setAppsFlyerKey(YOUR_APPSFLYER_APPID)", "sendTracking", "sendTrackingWithEvent(registration, )"), log("AppsFlyer"));
        assertEquals(List.of("reportWithConversionId(YOUR_GOOGLE_ADWORDS_APPID, YOUR_GOOGLE_ADWORDS_SECRET_KEY, 2.000000, true)"), log("AdWords"));
        assertEquals(List.of("onStartSession(YOUR_FLURRY_APPID)"), log("Flurry"));
        assertEquals(1, count("GA", "enableAdvertisingIdCollection(YOUR_GOOGLE_ANALYTICS_TRACKING_ID, true)"));
        // A launch that sees a connection still registers, the next one does not; the ad id stays.
        Device.mLastConnectState = 1;
        ShadowLog.clear();
        StatisticsManager.nativeApplicationDidFinishLaunching();
        StatisticsManager.nativeApplicationDidFinishLaunching();
        assertEquals(1, count("AppsFlyer", "registration"));
        assertEquals(2, count("MAT", "setGoogleAdvertisingId(" + adId));
    }

    @Test
    public void amazonBuildUsesAmazonKeysAndSkipsGoogleServices() {
        // The Amazon keys are used already at game start, before any launch report.
        GameRun.start(1);
        assertTrue(log("Chartboost").contains("startWithAppId(YOUR_CHARTBOOST_APPID_AMAZON, YOUR_CHARTBOOST_SECRET_KEY_AMAZON)"));
        assertTrue(log("ElteNix").contains("init(YOUR_ELTENIX_APPID_AMAZON, YOUR_ELTENIX_SECRET_KEY_AMAZON)"));
        ShadowLog.clear();
        StatisticsManager.nativeApplicationDidFinishLaunching();
        assertEquals("init(" + Constants.MAT_APPID_AMAZON + ", " + Constants.MAT_KEY_AMAZON + ")", log("MAT").get(0));
        assertTrue(log("AppsFlyer").contains("setAppsFlyerKey(" + Constants.APPSFLYER_APPID_AMAZON + ")"));
        assertEquals(List.of("onStartSession(YOUR_FLURRY_APPID_AMAZON)"), log("Flurry"));
        assertEquals(0, log("AdWords").size());
        StatisticsManager.nativeLogScreen("Port");
        StatisticsManager.nativeLogPaymentEvent(pay(0, 0, "\"price\":\"2.5\","));
        // In the Amazon build, neither the screen view nor the payment is sent under the GA tag.
        assertEquals(0, count("GA", "send("));
        assertEquals(1, count("ElteNix", "realPayment(T1, 2.5, gold, USD)"));
    }

    @Test
    public void eventsAndLifecycleReachTheServices() {
        ActivityController<Game> game = GameRun.start(0);
        // Sets up the in-game payment view that paymentGoesOnlyWhereItsFlagsAllow later reads
        // payments from.
        CFunzayMobile.nativeInit("key", "secret", "1.0", "http://127.0.0.1:1", "app", "1", "7");
        GameRun.ui();
        StatisticsManager.nativeApplicationDidFinishLaunching();
        ShadowLog.clear();
        StatisticsManager.nativeLogEvent("battle", "{\"level\":\"5\",\"gold\":10}");
        // Either parameter order is accepted, as the Flurry line does not fix one.
        assertTrue(log("Flurry").get(0).matches("logEvent\\(battle, \\{params=\\{(gold=10, level=5|level=5, gold=10)\\}\\}\\)"));
        assertEquals(List.of("customEvent(battle, {gold=10, level=5})"), log("ElteNix"));
        StatisticsManager.nativeLevelUp("lvl", "{}", 12);
        assertTrue(log("ElteNix").contains("levelUp(12)"));
        // The level-up hit is expected twice under the GA tag, labelled with the level 12.
        assertEquals(2, count("GA", "{action=Done, category=levelUp, hitType=event, label=12}"));
        StatisticsManager.nativeLogTutorialStepEvent(3, 10, 1, 2);
        StatisticsManager.nativeLogTutorialComplateEvent();
        StatisticsManager.nativeLogScreen("Port");
        assertTrue(log("ElteNix").contains("tutorialCompleted(3)"));
        assertTrue(log("MAT").contains("measureEvent(tutorial)"));
        assertTrue(log("AppsFlyer").contains("sendTrackingWithEvent(tutorial, )"));
        assertEquals(1, count("GA", "{hitType=screenview, screenName=Port}"));

        ShadowLog.clear();
        StatisticsManager.nativeApplicationDidEnterBackground();
        assertEquals(List.of("onPause"), log("Chartboost"));
        assertEquals(List.of("endSession"), log("ElteNix"));
        StatisticsManager.nativeApplicationWillEnterForeground();
        assertEquals(List.of("setReferralSources", "measureSession"), log("MAT"));
        // The log was not cleared after going to the background, so the earlier endSession comes
        // before startSession.
        assertEquals(List.of("endSession", "startSession"), log("ElteNix"));
        ShadowLog.clear();
        game.pause().stop().destroy();
        assertEquals(List.of("onStop", "onDestroy"), log("Chartboost"));
        assertEquals(List.of("onEndSession"), log("Flurry"));
        assertEquals(List.of("endSession"), log("ElteNix"));
    }

    @Test
    public void paymentGoesOnlyWhereItsFlagsAllow() throws Exception {
        Game game = GameRun.start(0).get();
        CFunzayMobile.nativeInit("key", "secret", "1.0", "http://127.0.0.1:1", "app", "1", "7");
        GameRun.ui();
        // Stores a purchase under token T1 so the payment report can find its data and signature
        // for the MAT tag.
        game.getPurchasesHalper().mStatMap.put("T1", new Purchase("{\"orderId\":\"T1\"}", "sig"));
        StatisticsManager.nativeApplicationDidFinishLaunching();
        ShadowLog.clear();
        StatisticsManager.nativeLogPaymentEvent(pay(1, 1, "\"price\":\"2.5\","));
        // A sandbox first payment is kept from ElteNix, AppsFlyer and MAT.
        assertEquals(0, log("ElteNix").size() + count("AppsFlyer", "purchase") + count("MAT", "purchase"));
        assertEquals(2, count("GA", "{affiliation=In-app Google Play, currencyCode=USD, hitType=transaction, revenue=2.5, shipping=0.0, tax=0.0, transactionId=T1}"));
        assertEquals(2, count("GA", "{category=coins, currencyCode=USD, hitType=item, name=Gold, price=2.5, quantity=1, sku=gold, transactionId=T1}"));
        // The event label is the base currency price, 100, not the 2.5 price.
        assertEquals(2, count("GA", "{action=Done, category=Purchase, hitType=event, label=100}"));
        List<JSONObject> paid = game.getFunzayMobile().mFunzayView.getController().getPayments();
        assertEquals("gold USD 2.5", paid.get(0).getString("orderKey") + " " + paid.get(0).getString("currency") + " " + paid.get(0).getDouble("amount"));

        ShadowLog.clear();
        StatisticsManager.nativeLogPaymentEvent(pay(0, 0, "\"price\":\"2.5\","));
        assertEquals(List.of("realPayment(T1, 2.5, gold, USD)"), log("ElteNix"));
        assertEquals(List.of("setCurrencyCode(USD)", "sendTrackingWithEvent(purchase, 2.5)"), log("AppsFlyer"));
        assertEquals(List.of("measureEvent(purchase, 2.5, USD, eyJvcmRlcklkIjoiVDEifQ==, sig)"), log("MAT"));

        ShadowLog.clear();
        // With no price field nothing is logged anywhere, and the count of 2 shows the earlier two
        // payments were recorded but this one was not.
        StatisticsManager.nativeLogPaymentEvent(pay(0, 0, ""));
        assertEquals(0, log("ElteNix").size() + log("AppsFlyer").size() + log("MAT").size() + log("GA").size());
        assertEquals(2, game.getFunzayMobile().mFunzayView.getController().getPayments().size());
    }
}
