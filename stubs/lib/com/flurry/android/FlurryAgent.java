/*
 * Stand-in for the Flurry analytics SDK: each call is logged (tag "Flurry") with what it was given.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
	static final String TAG = "Flurry";

	public static void onStartSession(Context c, String apiKey) { Log.i(TAG, "onStartSession(" + apiKey + ")"); }
	public static void onEndSession(Context c) { Log.i(TAG, "onEndSession"); }
	public static void logEvent(String name, Map<String, String> params) {
		Log.i(TAG, "logEvent(" + name + ", " + new TreeMap<String, String>(params) + ")");
	}
}
