/*
 * Stand-in for the Chartboost SDK: each call is logged (tag "Chartboost") with what it was given.
 * No ad ever shows, so onBackPressed has nothing to close.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	static final String TAG = "Chartboost";

	public static void startWithAppId(Activity a, String appId, String signature) {
		Log.i(TAG, "startWithAppId(" + appId + ", " + signature + ")");
	}
	public static void onCreate(Activity a) { Log.i(TAG, "onCreate"); }
	public static void onStart(Activity a) { Log.i(TAG, "onStart"); }
	public static void onResume(Activity a) { Log.i(TAG, "onResume"); }
	public static void onPause(Activity a) { Log.i(TAG, "onPause"); }
	public static void onStop(Activity a) { Log.i(TAG, "onStop"); }
	public static void onDestroy(Activity a) { Log.i(TAG, "onDestroy"); }

	/** True only when an ad was open and got closed: no ad shows here. */
	public static boolean onBackPressed() {
		Log.i(TAG, "onBackPressed");
		return false;
	}
}
