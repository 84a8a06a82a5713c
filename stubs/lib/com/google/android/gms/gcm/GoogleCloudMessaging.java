/*
 * Stand-in for Play services' GoogleCloudMessaging: register answers a registration id for the
 * senders, made on first ask and kept per install in the app's preferences.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	GoogleCloudMessaging(Context c) { context = c.getApplicationContext(); }

	public static GoogleCloudMessaging getInstance(Context c) { return new GoogleCloudMessaging(c); }

	public String register(String... senderIds) {
		String senders = Arrays.toString(senderIds);
		SharedPreferences p = context.getSharedPreferences("stand_in_gcm", 0);
		String id = p.getString(senders, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			p.edit().putString(senders, id).commit();
		}
		Log.i("GCM", "register(" + senders + "): " + id);
		return id;
	}
}
