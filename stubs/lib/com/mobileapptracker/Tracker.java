/*
 * Stand-in for MobileAppTracker's install-referrer receiver: logs (tag "MAT") the referrer it got.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context c, Intent intent) {
		Log.i(MobileAppTracker.TAG, "onReceive(" + intent.getStringExtra("referrer") + ")");
	}
}
