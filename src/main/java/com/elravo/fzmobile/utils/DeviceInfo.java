package com.elravo.fzmobile.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.elravo.fzmobile.exceptions.UdidException;
import com.elravo.fzmobile.fzudid.FzudidStore;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/**
 * What the login tells the server about the device. The advertising id is asked of Play services,
 * so call it off the main thread.
 */
public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Null when Play services gives no id or the user limited ad tracking.
     */
    public static String getAdvertId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info == null || info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (Exception e) {
            Log.w(TAG, "No advertising id", e);
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * The id the server gave this install, or null when there is none yet.
     */
    public static String getFzudid() {
        try {
            return FzudidStore.get();
        } catch (UdidException e) {
            return null;
        }
    }

    /**
     * The first Google account's name, or null.
     */
    public static String getEmail(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
