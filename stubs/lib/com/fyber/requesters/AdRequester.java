/*
 * Stand-in helper for Fyber's ad requesters: answers, on the main thread, an Intent that shows the ad
 * when the format was offered, onAdNotAvailable otherwise, onRequestError before Fyber started.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

abstract class AdRequester {
	private final RequestCallback callback;
	private final AdFormat format;

	AdRequester(RequestCallback callback, AdFormat format) {
		this.callback = callback;
		this.format = format;
	}

	public void request(Context context) {
		final boolean started = Fyber.isStarted();
		final boolean fill = Fyber.hasAd(format);
		Log.i(Fyber.TAG, "request(" + format + "): " + (!started ? "not started" : fill ? "available" : "not available"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!started) callback.onRequestError(new RequestError("Fyber not started"));
				else if (fill) callback.onAdAvailable(new Intent("com.fyber.SHOW_AD").putExtra("format", format.name()));
				else callback.onAdNotAvailable(format);
			}
		});
	}
}
