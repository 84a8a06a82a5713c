/*
 * Stand-in for the Facebook SDK 3.x Settings: keeps the app version that AppEventsLogger reports.
 */
package com.facebook;

public class Settings {
	private static volatile String sAppVersion;

	public static void setAppVersion(String appVersion) {
		sAppVersion = appVersion;
	}

	public static String getAppVersion() {
		return sAppVersion;
	}
}
