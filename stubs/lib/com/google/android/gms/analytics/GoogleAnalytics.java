/*
 * Stand-in for Google Analytics' GoogleAnalytics: makes trackers for a tracking id (logged, tag "GA").
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static final String TAG = "GA";
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context c) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Log.i(TAG, "newTracker(" + trackingId + ")");
		return new Tracker(trackingId);
	}
}
