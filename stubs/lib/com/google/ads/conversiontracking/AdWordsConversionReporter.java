/*
 * Stand-in for the AdWords conversion tracking SDK: logs (tag "AdWords") each report with what it was given.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	static final String TAG = "AdWords";

	public static void reportWithConversionId(Context c, String conversionId, String label, String value, boolean repeatable) {
		Log.i(TAG, "reportWithConversionId(" + conversionId + ", " + label + ", " + value + ", " + repeatable + ")");
	}
}
