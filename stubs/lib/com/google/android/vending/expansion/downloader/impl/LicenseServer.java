/*
 * Stand-in for the Play Store's licence server, which the downloader asks whether this install may
 * fetch its expansion files. It refuses every app (NOT_LICENSED): no key passes.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.util.Log;

class LicenseServer {
	static boolean allowAccess(Context c, String publicKey, byte[] salt) {
		Log.i("LicenseServer", "NOT_LICENSED: " + c.getPackageName());
		return false;
	}
}
