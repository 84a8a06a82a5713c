/*
 * Stand-in for the ElteNix analytics SDK: each call is logged (tag "ElteNix") with what it was given.
 */
package com.eltenix.core;

import android.content.Context;
import android.util.Log;

import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;

public class ElteNix {
	static final String TAG = "ElteNix";

	public static void init(Context c, String appId, String secretKey) { Log.i(TAG, "init(" + appId + ", " + secretKey + ")"); }
	public static void startSession() { Log.i(TAG, "startSession"); }
	public static void endSession() { Log.i(TAG, "endSession"); }
	public static void tutorialCompleted(int step) { Log.i(TAG, "tutorialCompleted(" + step + ")"); }
	public static void levelUp(int level) { Log.i(TAG, "levelUp(" + level + ")"); }
	public static void customEvent(String name, CustomEventParams params) { Log.i(TAG, "customEvent(" + name + ", " + params + ")"); }
	public static void realPayment(String token, double price, String sku, String currency) {
		Log.i(TAG, "realPayment(" + token + ", " + price + ", " + sku + ", " + currency + ")");
	}
}
