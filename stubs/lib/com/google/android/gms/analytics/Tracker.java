/*
 * Stand-in for Google Analytics' Tracker: each hit sent is logged (tag "GA") with the tracking id,
 * the hit's fields and the screen name set before it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) { this.trackingId = trackingId; }

	public void enableAdvertisingIdCollection(boolean on) {
		Log.i(GoogleAnalytics.TAG, "enableAdvertisingIdCollection(" + trackingId + ", " + on + ")");
	}
	public void setScreenName(String name) { screenName = name; }

	public void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<String, String>(hit);
		if (screenName != null) all.put("screenName", screenName);
		Log.i(GoogleAnalytics.TAG, "send(" + trackingId + ", " + all + ")");
	}
}
