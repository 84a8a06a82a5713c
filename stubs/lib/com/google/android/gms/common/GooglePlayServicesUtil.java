/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. The services are the stand-ins beside
 * this file, so they are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int code) {
        return code >= ConnectionResult.SERVICE_MISSING && code <= ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * The message is only the code's name and requestCode is ignored; there is no button that
     * leads to a fix, as the library's dialog offers.
     */
    public static Dialog getErrorDialog(int code, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(getErrorString(code)).create();
    }

    public static String getErrorString(int code) {
        switch (code) {
            case ConnectionResult.SUCCESS: return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED: return "SERVICE_DISABLED";
            case ConnectionResult.SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            default: return "UNKNOWN_ERROR_CODE";
        }
    }
}
