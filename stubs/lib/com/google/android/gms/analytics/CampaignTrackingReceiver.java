/*
 * Stand-in for Google Analytics' install-referrer receiver: logs (tag "GA") the referrer it got.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context c, Intent intent) {
		Log.i(GoogleAnalytics.TAG, "onReceive(" + intent.getStringExtra("referrer") + ")");
	}
}
