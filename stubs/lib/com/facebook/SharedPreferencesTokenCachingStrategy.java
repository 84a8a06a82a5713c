/*
 * Stand-in for the Facebook SDK 3.x SharedPreferencesTokenCachingStrategy: keeps a session's token
 * and permissions in the app's SharedPreferences, so a later Session build finds them.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SharedPreferencesTokenCachingStrategy {
	static final String TOKEN = "token", PERMISSIONS = "permissions";
	private final SharedPreferences mPrefs;

	public SharedPreferencesTokenCachingStrategy(Context context) {
		mPrefs = context.getSharedPreferences("com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY", Context.MODE_PRIVATE);
	}

	/** The cached token and permissions, or null when none is cached. */
	public Bundle load() {
		if (!mPrefs.contains(TOKEN)) return null;
		Bundle b = new Bundle();
		b.putString(TOKEN, mPrefs.getString(TOKEN, null));
		b.putString(PERMISSIONS, mPrefs.getString(PERMISSIONS, ""));
		return b;
	}

	public void save(Bundle bundle) {
		mPrefs.edit().putString(TOKEN, bundle.getString(TOKEN)).putString(PERMISSIONS, bundle.getString(PERMISSIONS)).commit();
	}

	public void clear() {
		mPrefs.edit().clear().commit();
	}
}
