/*
 * Stand-in for Play services' AdvertisingIdClient: one advertising id per install, made on first
 * ask and kept in the app's preferences; ad tracking is not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context c) {
		SharedPreferences p = c.getSharedPreferences("stand_in_ad_id", 0);
		String id = p.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			p.edit().putString("id", id).commit();
		}
		Log.i("AdvertisingId", "getAdvertisingIdInfo: " + id);
		return new Info(id);
	}

	public static class Info {
		private final String id;
		Info(String id) { this.id = id; }
		public String getId() { return id; }
		public boolean isLimitAdTrackingEnabled() { return false; }
	}
}
