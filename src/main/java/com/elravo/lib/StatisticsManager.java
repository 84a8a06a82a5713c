/*
 * Forwards game analytics from native code to several tracking libraries. Static native* methods
 * are entry points that fetch the shared manager through Cocos2dxActivityExtension.shared() and
 * call the matching instance method, parsing JSON parameter strings into a Bundle first where
 * needed. applicationDidFinishLaunching must run before the foreground and purchase paths that use
 * mobileAppTracker, since that field is only set there; until then those calls throw and are
 * caught. Google Analytics trackers are created lazily and cached per TrackerName, and the
 * instance methods that call the libraries catch and print their own exceptions, so a failing
 * library does not reach the caller.
 */
package com.elravo.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;
import com.elravo.purchases.Purchase;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Helper class for statistic.
 * Contains misc methods for statistic work and etc.
 */
public class StatisticsManager
{
    
    /**
     * Activity handed to the libraries as their context; set once by the constructor.
     */
    private Activity mContext = null;
    /**
     * Set in applicationDidFinishLaunching and null before that, so applicationWillEnterForeground
     * and the purchase branch of logPaymentEvent throw a NullPointerException there, which their
     * catch blocks print and drop.
     */
    private MobileAppTracker mobileAppTracker = null;
    public StatisticsManager(Activity aContext)
    {
        mContext = aContext;
    }
    
    /**
     * Keys for the tracker cache; each name gets its own Tracker object.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
    
    /**
     * Filled lazily by getTracker, with at most one entry per TrackerName.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    
    /**
     * Used for Google analytics
     * @param trackerId - identify tracker, that's will be returned
     * @return requested tracker object
     */
    Tracker getTracker(TrackerName trackerId){
        // On the first request for a name a tracker is created and cached; later calls return the
        // same object, so settings made on it, such as the screen name set in logScreen, stay in
        // place for later hits.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            Tracker tracker;
            // All three branches build the tracker from the same tracking id, so the cached
            // trackers are separate objects that report to one id, and sendDataToTwoTrackers sends
            // each hit twice to it.
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(Constants.GOOGLE_ANALYTICS_TRAKING_ID);
            }else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(Constants.GOOGLE_ANALYTICS_TRAKING_ID);
            }else{
                tracker = analytics.newTracker(Constants.GOOGLE_ANALYTICS_TRAKING_ID);
            }
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
    
    /**
     * Sends event to ElteNix, that player completed a tutorial step.
     * @param aStep
     * @param aTimeStep
     * @param aStartSession
     * @param aEndSession
     */
    
    public void logTutorialStepEvent(int aStep, int aTimeStep, int aStartSession, int aEndSession){
        // ElteNix.tutorialCompleted receives the step number; any exception from the library is
        // printed and dropped.
        try {
            ElteNix.tutorialCompleted(aStep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Empty method
     * @param hardName - unused
     * @param price - unused
     * @param location - unused
     */
    public void logSpendHardEvent(String hardName, int price, String location)
    {
    }
    
    /**
     * Static entry for native code: resolves the shared manager and delegates to the instance
     * method.
     */
    public static void nativeLogSpendHardEvent(String hardName, int price, String location)
    {
        Cocos2dxActivityExtension.shared().getStatisticManager().logSpendHardEvent(hardName, price, location);
    }
    
    public static void nativeLogTutorialStepEvent(int aStep, int aTimeStep, int aStartSession, int aEndSession){
        Cocos2dxActivityExtension.shared().getStatisticManager().logTutorialStepEvent(aStep, aTimeStep, aStartSession, aEndSession);
    }
    
    /**
     * Methods for native calls
     */
    
    public static void nativeApplicationDidFinishLaunching()
    {
        Cocos2dxActivityExtension.shared().getStatisticManager().applicationDidFinishLaunching();
    }
    
    public static void nativeApplicationDidEnterBackground()
    {
        Cocos2dxActivityExtension.shared().getStatisticManager().applicationDidEnterBackground();
    }
    
    public static void nativeApplicationWillEnterForeground()
    {
        Cocos2dxActivityExtension.shared().getStatisticManager().applicationWillEnterForeground();
    }
    
    /**
     * Initializing all statistic and analyze services
     */
    public void applicationDidFinishLaunching()
    {
        try{
            // Private preferences file holding the is_need_send flag that gates the AppsFlyer
            // registration event.
            SharedPreferences statPref = mContext.getApplicationContext().getSharedPreferences("statPref", Context.MODE_PRIVATE);
            // isAmazonDefine() returning 0 selects the default ids; any other value selects the
            // Amazon ids for MobileAppTracker, AppsFlyer and Flurry, and skips AdWords here and
            // Google Analytics in logScreen and sendDataToTwoTrackers.
            if(Constants.isAmazonDefine()==0) {
                MobileAppTracker.init(mContext, Constants.MAT_APPID, Constants.MAT_KEY);
            } else {
                MobileAppTracker.init(mContext, Constants.MAT_APPID_AMAZON, Constants.MAT_KEY_AMAZON);
            }
            // Kept in a field so the foreground and payment calls reuse this instance.
            this.mobileAppTracker  = MobileAppTracker.getInstance();
            // Device ids are only set when the fallback id could be read
            boolean hasDeviceIds = true;
            try {
                // getAdvertisingIdInfo may throw, for example when Google Play services are
                // unavailable; then the advertising id is never passed to MobileAppTracker and the
                // fallback below fills mAdvertisingId.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                mAdvertisingId = adInfo.getId();
                this.mobileAppTracker.setGoogleAdvertisingId(mAdvertisingId, adInfo.isLimitAdTrackingEnabled());;
            }
            catch (Exception e) {
                try {
                    // Fallback: mAdvertisingId takes the device UDID, and the first exception is
                    // printed only after that read succeeds.
                    mAdvertisingId = Device.getUDID();
                    e.printStackTrace();
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                    hasDeviceIds = false;
                }
            }
            
            // Also reached when the advertising id succeeded, since hasDeviceIds starts true; the
            // getters run before the setters, so a failing getter sets nothing, while a failing
            // getMacAddress leaves the Android and device ids already set.
            if (hasDeviceIds) {
                try {
                    String deviceId = Device.getIDTelefonia();
                    String android_id = Device.getUDID();
                    this.mobileAppTracker.setAndroidId(android_id);
                    this.mobileAppTracker.setDeviceId(deviceId);
                    this.mobileAppTracker.setMacAddress(Device.getMacAddress());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            
            if(Constants.isAmazonDefine()==0) {
                AppsFlyerLib.setAppsFlyerKey(Constants.APPSFLYER_APPID);
            } else {
                AppsFlyerLib.setAppsFlyerKey(Constants.APPSFLYER_APPID_AMAZON);
            }
            // sendTracking reports the launch on every start; the registration event after it
            // depends on the preference flag.
            AppsFlyerLib.sendTracking(mContext);
            
            // A missing key reads as true, so a fresh install sends the registration event, and it
            // keeps going out on each launch until the flag is cleared below.
            if(statPref.getBoolean("is_need_send", true))
            	AppsFlyerLib.sendTrackingWithEvent(mContext, "registration","");
            
            if(Constants.isAmazonDefine()==0) {
                try {
                    // Reported only in the non-Amazon build; its own catch keeps a failure here
                    // from skipping Flurry and the tracker setup after it.
                    AdWordsConversionReporter.reportWithConversionId(mContext,
                                                                     Constants.GOOGLE_ADWORDS_APPID,
                                                                     Constants.GOOGLE_ADWORDS_SECRET_KEY, "2.000000", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(Constants.isAmazonDefine()==0) {
                // Starts the Flurry session that onStop closes with onEndSession.
                FlurryAgent.onStartSession(mContext, Constants.FLURRY_APPID);
            } else {
                FlurryAgent.onStartSession(mContext, Constants.FLURRY_APPID_AMAZON);
            }
            
            // Creates APP_TRACKER on first use and turns on advertising id collection for its
            // hits.
            getTracker(TrackerName.APP_TRACKER).enableAdvertisingIdCollection(true);
            
            // Once connected, the registration event is not sent again on later starts
            if (Device.mLastConnectState == 1)
            {
                SharedPreferences.Editor editor = statPref.edit();
                editor.putBoolean("is_need_send", false);
                // commit writes the change synchronously before returning, so the flag is stored
                // before any later launch reads it.
                editor.commit();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Activity stop hook closing the Chartboost, Flurry and ElteNix sessions; they share one try,
     * so a failing Chartboost.onStop skips the other two.
     */
    public void onStop()
    {
        try {
            Chartboost.onStop(mContext);
            FlurryAgent.onEndSession(mContext);
            
            // Both onStop and applicationDidEnterBackground end the ElteNix session.
            ElteNix.endSession();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Forwards the activity destroy to Chartboost alone.
     */
    public void onDestroy()
    {
        try {
            Chartboost.onDestroy(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void applicationDidEnterBackground()
    {
        try {
            // Pauses Chartboost and ends the ElteNix session; applicationWillEnterForeground
            // resumes both.
            Chartboost.onPause(mContext);
            
            ElteNix.endSession();
        } catch (Exception e) {
            e.printStackTrace();
            
        }
    }
    
    /**
     * Advertising id from Google Play services, or the device UDID as fallback; empty until
     * applicationDidFinishLaunching sets it.
     */
    public String mAdvertisingId = "";
    
    public void applicationWillEnterForeground()
    {
        try {
            // Chartboost and ElteNix run first, so they still resume if mobileAppTracker is null
            // and throws.
            Chartboost.onResume(mContext);
            ElteNix.startSession();
            // setReferralSources and then measureSession record a new MobileAppTracker session on
            // each return to the foreground.
            mobileAppTracker.setReferralSources(mContext);
            mobileAppTracker.measureSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns bundle with data from json string
     */
    public static Bundle bundleFromJsonString(String aJson)
    {
        // Returned even when parsing fails, holding whatever keys were copied before the
        // exception, so a malformed string yields an empty or partial Bundle.
        Bundle param = new Bundle();
        try {
            JSONObject json = Util.parseJson(aJson);
            Iterator<String> it_key = json.keys();
            while (it_key.hasNext()) {
                String key = it_key.next();
                // getString turns non-string values into text, so {"level":5} is stored under
                // "level" as "5".
                String val = json.getString(key);
                param.putString(key, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }
    
    public static void nativeLogEvent(String aEvent, String aParams)
    {
        Bundle params = bundleFromJsonString(aParams);
        Cocos2dxActivityExtension.shared().getStatisticManager().logEvent(aEvent, params);
    }
    
    /**
     * Sends the event with its parameters first, then the separate level-up report for aLevel.
     */
    public static void nativeLevelUp(String aEvent, String aParams, int aLevel)
    {
        Bundle params = bundleFromJsonString(aParams);
        Cocos2dxActivityExtension.shared().getStatisticManager().logEvent(aEvent, params);
        Cocos2dxActivityExtension.shared().getStatisticManager().logLevelUpEvent(aLevel);
    }
    
    public static void nativeLogTutorialComplateEvent()
    {
        Cocos2dxActivityExtension.shared().getStatisticManager().logTutorialComplateEvent();
    }
    
    /**
     * Send to Google Analytics a screen view by screen name
     */
    public static void nativeLogScreen(String aScreen)
    {
        Cocos2dxActivityExtension.shared().getStatisticManager().logScreen(aScreen);
    }
    
    public void logScreen(String aScreen)
    {
        // Screen views go to Google Analytics only in the non-Amazon build.
        if(Constants.isAmazonDefine()==0) {
            try {
                Tracker t = getTracker(TrackerName.APP_TRACKER);
                // The screen name set on the cached tracker stays attached to its later hits until
                // another screen replaces it.
                t.setScreenName(aScreen);
                t.send(new HitBuilders.AppViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Send event to Flurry and eltenix
     * Name of event
     * Data of event
     */
    public void logEvent(String aEvent, Bundle aData)
    {
        try {
            CustomEventParams eltenixParams = new CustomEventParams();
            // Flurry receives a single "params" entry holding the whole map as text, while
            // ElteNix gets each key separately.
            Map<String, String> flurryParams1 = new HashMap<String, String>();
            Map<String, String> flurryParams = new HashMap<String, String>();
            Set<String> keys = aData.keySet();
            Iterator<String> it_key = keys.iterator();
            while (it_key.hasNext()) {
                String key = it_key.next();
                // Values are read back as strings, matching how bundleFromJsonString stores them.
                String val = aData.getString(key);
                eltenixParams.putString(key, val);
                flurryParams.put(key, val);
            }
            
            // HashMap.toString gives text such as {level=5, mode=pvp}, with no fixed key order.
            flurryParams1.put("params", flurryParams.toString());
            
            FlurryAgent.logEvent(aEvent, flurryParams1);
            ElteNix.customEvent(aEvent, eltenixParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Send purchase event to statistic services
     * Data of event (params in JSON)
     */
    public static void nativeLogPaymentEvent(String aParams)
    {
        Bundle params = bundleFromJsonString(aParams);
        Cocos2dxActivityExtension.shared().getStatisticManager().logPaymentEvent(params);
    }
    
    public void logPaymentEvent(Bundle aData){
        try {
            
            // The is_sandbox, is_first_payment and price entries must be present and numeric; a
            // missing or bad one throws before anything is sent, and the outer catch drops the
            // whole payment report.
            int is_sandbox = Integer.parseInt(aData.getString("is_sandbox"));
            int is_first_payment = Integer.parseInt(aData.getString("is_first_payment"));
            String token = aData.getString("token");
            String product_name = aData.getString("product_name");
            String key = aData.getString("key");
            String price_str = aData.getString("price");
            float price = Float.parseFloat(price_str);
            String code = aData.getString("code");
            String category = aData.getString("category");
            String base_currency_price = aData.getString("base_currency_price");
            
            // ElteNix gets the payment only when is_sandbox is 0.
            if (is_sandbox == 0){
                ElteNix.realPayment(token, price, key, code);
            }
            
            // AppsFlyer and MobileAppTracker receive the purchase only when is_first_payment is 0;
            // the Google Analytics hits below go out in both cases.
            if (is_first_payment == 0){
                
                AppsFlyerLib.setCurrencyCode(code);
                AppsFlyerLib.sendTrackingWithEvent(mContext, "purchase", price_str);
                
                try {
                    if (Constants.isAmazonDefine()==0){
                        // The Purchase stored under this token supplies the receipt; if none is
                        // stored, p is null and the call throws, losing only the MobileAppTracker
                        // event.
                        Purchase p = Cocos2dxActivityExtension.shared().getPurchasesHalper().mStatMap.get(token);
                        mobileAppTracker.measureEvent(new MATEvent("purchase")
                        .withRevenue(price)
                        .withCurrencyCode(code)
                        .withReceipt(p.getOriginalJsonBase(),
                                     p.getSignature())
                        );
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            // The transaction hit and the item hit share the token as transaction id so Google
            // Analytics can join them; each goes to both trackers.
            sendDataToTwoTrackers(new HitBuilders.TransactionBuilder()
                    .setTransactionId(token)             // (String) Transaction ID.
                    .setAffiliation("In-app Google Play")  // (String) Affiliation.
                    .setRevenue(price)                  //(Double) Order revenue.
                    .setTax(0)                        //(Double) Tax.
                    .setShipping(0)                    //(Double) Shipping cost.
                    .setCurrencyCode(code)              //(String) Currency code.
                .build());
            
            sendDataToTwoTrackers(new HitBuilders.ItemBuilder()
                    .setTransactionId(token)          //  (String) Transaction ID.
                    .setName(product_name)                        // (String) Product name.

                    .setSku(key)              // (String) SKU Code.
                    .setCategory(category)             // (String) Product category.
                    .setPrice(price)                // (Double) Item price.
                    .setQuantity(1)                 // (Long) Item quantity.
                    .setCurrencyCode(code)            // (String) Currency code.
                .build());
            
            // base_currency_price goes in unparsed, as the event label text.
            sendDataToTwoTrackers(new HitBuilders.EventBuilder()
                    .setCategory("Purchase")
                    .setAction("Done")
                    .setLabel(base_currency_price)
                .build());

            
            // Runs last, so it is skipped when ElteNix or AppsFlyer throws above; the currency
            // code fills two of its arguments and quantity is fixed at 1.
            CFunzayMobile.nativeSetPurchaseData(key, code, price, code, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Send event to two trackers: Googles: APP_TRACKER, ECOMMERCE_TRACKER
     * @param aParams - params of event
     */
    private void sendDataToTwoTrackers(Map<String, String> aParams){
        // Does nothing in the Amazon build; otherwise the same hit map goes to both trackers, and
        // a failure on the first send also skips the second.
        if (Constants.isAmazonDefine()==0){
            try {
                Tracker appTracker = getTracker(TrackerName.APP_TRACKER);
                Tracker ecommerceTracker  = getTracker(TrackerName.ECOMMERCE_TRACKER);
                appTracker.send(aParams);           // APP TRACKER
                ecommerceTracker.send(aParams);     // E-COMMERCE TRACKER
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Send event of player levelup
     * @param aLevel
     */
    public void logLevelUpEvent(int aLevel)
    {
        try {
            
            // Shares one try with the Google Analytics event, so a failing ElteNix.levelUp skips
            // that event.
            ElteNix.levelUp(aLevel);
            sendDataToTwoTrackers(new HitBuilders.EventBuilder()
                    .setCategory("levelUp")
                    .setAction("Done")
                    .setLabel(String.valueOf(aLevel))
                .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Send tutorial_complate event
     */
    public void logTutorialComplateEvent()
    {
        try {
            // Reads MobileAppTracker.getInstance() rather than the field, then sends the same
            // tutorial event to AppsFlyer.
            MobileAppTracker.getInstance().measureEvent("tutorial");
            AppsFlyerLib.sendTrackingWithEvent(mContext, "tutorial", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
