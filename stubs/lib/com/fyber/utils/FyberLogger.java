/* Stand-in for Fyber's FyberLogger: the SDK's own logging switch (logged, tag "Fyber"). */
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {
	public static void enableLogging(boolean on) { Log.i("Fyber", "enableLogging(" + on + ")"); }
}
