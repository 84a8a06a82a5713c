/*
 * Static helpers over one private preferences file. FzService, FzView, FzController and
 * FzudidStore all share it, so each must use its own keys.
 */
package com.elravo.fzmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public final class PrefsHelper {
    private static final String PREFS_NAME = "fzmobile";

    /**
     * Android caches the SharedPreferences object per file name, so fetching it on every call is
     * cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * Writes at once; false when the write failed.
     */
    public static boolean putString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }
}
