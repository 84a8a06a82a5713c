/*
 * Stand-in for the Facebook SDK 3.x Session, with the sign-in service behind it. Opening signs in
 * the device's one account at once: a new token (the user id before the dash) is issued, or the
 * cached one reused, and kept by the caching strategy, so the next build comes back
 * CREATED_TOKEN_LOADED. State changes reach the callbacks on the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
	static final String TAG = "FacebookSession";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The account signed in to Facebook on this device. */
	static final String ACCOUNT = String.valueOf(100000000000L + RANDOM.nextInt(Integer.MAX_VALUE));
	private static volatile Session sActive;

	private final SharedPreferencesTokenCachingStrategy mCache;
	private final List<String> mPermissions = new CopyOnWriteArrayList<String>();
	private final List<StatusCallback> mCallbacks = new CopyOnWriteArrayList<StatusCallback>();
	private volatile SessionState mState;
	private volatile String mToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session(SharedPreferencesTokenCachingStrategy cache) {
		mCache = cache;
		Bundle b = cache.load();
		if (b != null) {
			mToken = b.getString(SharedPreferencesTokenCachingStrategy.TOKEN);
			String p = b.getString(SharedPreferencesTokenCachingStrategy.PERMISSIONS);
			if (!TextUtils.isEmpty(p)) mPermissions.addAll(Arrays.asList(p.split(",")));
		}
		mState = mToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession() {
		return sActive;
	}

	public static void setActiveSession(Session session) {
		sActive = session;
	}

	public SessionState getState() {
		return mState;
	}

	public String getAccessToken() {
		return mToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	/** The id of the user the token was issued to. */
	String userId() {
		return mToken.substring(0, mToken.indexOf('-'));
	}

	public void addCallback(StatusCallback callback) {
		mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public void openForPublish(OpenRequest request) {
		if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED)
			throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
		if (request.mCallback != null) addCallback(request.mCallback);
		grant(request.mPermissions);
		final boolean cached = mState == SessionState.CREATED_TOKEN_LOADED;
		mState = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mState != SessionState.OPENING) return;
				if (!cached) mToken = ACCOUNT + "-" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
				Log.i(TAG, "signed in as " + userId() + " with " + mPermissions);
				save();
				changed(SessionState.OPENED);
			}
		});
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!mState.isOpened()) throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
		grant(request.mPermissions);
		save();
		post(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		mCache.clear();
		mToken = null;
		mPermissions.clear();
		Log.i(TAG, "signed out, token cleared");
		post(SessionState.CLOSED);
	}

	/** The stand-in's sign-in opens no activity, so no result is the session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void grant(List<String> permissions) {
		for (String p : permissions) if (!mPermissions.contains(p)) mPermissions.add(p);
	}

	private void save() {
		Bundle b = new Bundle();
		b.putString(SharedPreferencesTokenCachingStrategy.TOKEN, mToken);
		b.putString(SharedPreferencesTokenCachingStrategy.PERMISSIONS, TextUtils.join(",", mPermissions));
		mCache.save(b);
	}

	private void post(final SessionState state) {
		mState = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				changed(state);
			}
		});
	}

	private void changed(SessionState state) {
		mState = state;
		for (StatusCallback c : mCallbacks) c.call(this, state, null);
	}

	public static class Builder {
		private final Context mContext;
		private SharedPreferencesTokenCachingStrategy mCache;

		public Builder(Context context) {
			mContext = context;
		}

		/** The stand-in signs in for any app id. */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Builder setTokenCachingStrategy(SharedPreferencesTokenCachingStrategy cache) {
			mCache = cache;
			return this;
		}

		public Session build() {
			return new Session(mCache != null ? mCache : new SharedPreferencesTokenCachingStrategy(mContext));
		}
	}

	public static class OpenRequest {
		StatusCallback mCallback;
		final List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions.addAll(permissions);
			return this;
		}

		public OpenRequest setPermissions(String... permissions) {
			return setPermissions(Arrays.asList(permissions));
		}

		/** The stand-in's sign-in has one flow, legacy or not. */
		public void setIsLegacy(boolean isLegacy) {
		}
	}

	public static class NewPermissionsRequest {
		final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}

		/** The stand-in's sign-in has one flow, legacy or not. */
		public void setIsLegacy(boolean isLegacy) {
		}
	}
}
