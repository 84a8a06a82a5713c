/*
 * Stand-in for the AdWords conversion tracking install receiver: logs (tag "AdWords") the referrer it got.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context c, Intent intent) {
		Log.i(AdWordsConversionReporter.TAG, "onReceive(" + intent.getStringExtra("referrer") + ")");
	}
}
