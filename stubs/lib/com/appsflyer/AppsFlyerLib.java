/*
 * Stand-in for the AppsFlyer SDK: each call is logged (tag "AppsFlyer") with what it was given; as an
 * install receiver it logs the referrer it got.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppsFlyerLib extends BroadcastReceiver {
	static final String TAG = "AppsFlyer";

	public static void setAppsFlyerKey(String key) { Log.i(TAG, "setAppsFlyerKey(" + key + ")"); }
	public static void setCurrencyCode(String code) { Log.i(TAG, "setCurrencyCode(" + code + ")"); }
	public static void sendTracking(Context c) { Log.i(TAG, "sendTracking"); }
	public static void sendTrackingWithEvent(Context c, String event, String value) {
		Log.i(TAG, "sendTrackingWithEvent(" + event + ", " + value + ")");
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		Log.i(TAG, "onReceive(" + intent.getStringExtra("referrer") + ")");
	}
}
