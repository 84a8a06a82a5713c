/*
 * Stand-in for the Facebook SDK 3.x AppEventsLogger: each event is logged (tag "AppEventsLogger")
 * and kept, as "name[ valueToSum][ currency]", in logged().
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	private static final List<String> sLogged = Collections.synchronizedList(new ArrayList<String>());
	private final String mAppId;

	private AppEventsLogger(String appId) {
		mAppId = appId;
	}

	public static AppEventsLogger newLogger(Context context, String applicationId) {
		return new AppEventsLogger(applicationId);
	}

	public static void activateApp(Context context, String applicationId) {
		new AppEventsLogger(applicationId).log("fb_mobile_activate_app");
	}

	public void logEvent(String eventName) {
		log(eventName);
	}

	public void logEvent(String eventName, double valueToSum) {
		log(eventName + " " + valueToSum);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		log("fb_mobile_purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
	}

	private void log(String event) {
		sLogged.add(event);
		Log.i("AppEventsLogger", "app " + mAppId + " version " + Settings.getAppVersion() + ": " + event);
	}

	/** The events logged so far, oldest first. */
	public static List<String> logged() {
		synchronized (sLogged) {
			return new ArrayList<String>(sLogged);
		}
	}
}
