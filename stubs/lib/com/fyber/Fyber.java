/*
 * Stand-in for the Fyber SDK entry: with(...).withSecurityToken(...).start() starts it (logged, tag
 * "Fyber"). No ad network stands behind it: an ad format has fill only after a test's own offer(),
 * and coins exist only as a test's own credit() adds them.
 */
package com.fyber;

import android.app.Activity;
import android.util.Log;

import com.fyber.ads.AdFormat;

import java.util.EnumSet;

public class Fyber {
	public static final String TAG = "Fyber";
	private static boolean started;
	private static final EnumSet<AdFormat> offered = EnumSet.noneOf(AdFormat.class);
	private static double coins;
	private final String appId;
	private String token;

	private Fyber(String appId) { this.appId = appId; }

	public static Fyber with(String appId, Activity activity) { return new Fyber(appId); }
	public Fyber withSecurityToken(String token) { this.token = token; return this; }
	public Fyber start() {
		Log.i(TAG, "start(" + appId + ", " + token + ")");
		started = true;
		return this;
	}

	/** Test side: from now on requests for this format find an ad. */
	public static synchronized void offer(AdFormat format) { offered.add(format); }
	/** Test side: coins the user earned, answered by the next currency request. */
	public static synchronized void credit(double amount) { coins += amount; }
	/** Test side: not started, no ads, no coins. */
	public static synchronized void reset() { started = false; offered.clear(); coins = 0; }

	public static synchronized boolean isStarted() { return started; }
	public static synchronized boolean hasAd(AdFormat format) { return offered.contains(format); }
	/** The coins credited since the previous call. */
	public static synchronized double takeCoins() { double c = coins; coins = 0; return c; }
}
