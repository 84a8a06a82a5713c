/*
 * Stand-in for Fyber's VirtualCurrencyRequester: answers, on the main thread, the coins credited
 * since the previous request (onRequestError before Fyber started).
 */
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {
	private final VirtualCurrencyCallback callback;

	private VirtualCurrencyRequester(VirtualCurrencyCallback callback) { this.callback = callback; }

	public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
		return new VirtualCurrencyRequester(callback);
	}

	/**
	 * Package-private here, so a currency request only goes out with a rewarded-video request;
	 * Fyber's request is public and can be called alone.
	 */
	void request(Context context) {
		final boolean started = Fyber.isStarted();
		final double delta = started ? Fyber.takeCoins() : 0;
		Log.i(Fyber.TAG, "currency request: " + (started ? "delta " + delta : "not started"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started) callback.onSuccess(new VirtualCurrencyResponse(delta));
				else callback.onRequestError(new RequestError("Fyber not started"));
			}
		});
	}
}
