/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of a connect attempt, with the
 * Intent (here an account chooser) that resolves it, started for result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mCode;
    private final Intent mResolution;

    public ConnectionResult(int code, Intent resolution) {
        mCode = code;
        mResolution = resolution;
    }

    public boolean isSuccess() {
        return mCode == SUCCESS;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) throw new IntentSender.SendIntentException("no resolution");
        activity.startActivityForResult(mResolution, requestCode);
    }
}
