/*
 * Stand-in for the MobileAppTracker (MAT) SDK: each call is logged (tag "MAT") with what it was given.
 * getInstance answers the tracker that init made (null before init).
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	static final String TAG = "MAT";
	private static MobileAppTracker instance;

	public static void init(Context c, String advertiserId, String key) {
		Log.i(TAG, "init(" + advertiserId + ", " + key + ")");
		instance = new MobileAppTracker();
	}
	public static MobileAppTracker getInstance() { return instance; }

	public void setGoogleAdvertisingId(String id, boolean limited) {
		Log.i(TAG, "setGoogleAdvertisingId(" + id + ", " + limited + ")");
	}
	public void setAndroidId(String id) { Log.i(TAG, "setAndroidId(" + id + ")"); }
	public void setDeviceId(String id) { Log.i(TAG, "setDeviceId(" + id + ")"); }
	public void setMacAddress(String mac) { Log.i(TAG, "setMacAddress(" + mac + ")"); }
	public void setReferralSources(Activity a) { Log.i(TAG, "setReferralSources"); }
	public void measureSession() { Log.i(TAG, "measureSession"); }
	public void measureEvent(String name) { Log.i(TAG, "measureEvent(" + name + ")"); }
	public void measureEvent(MATEvent e) { Log.i(TAG, "measureEvent(" + e + ")"); }
}
