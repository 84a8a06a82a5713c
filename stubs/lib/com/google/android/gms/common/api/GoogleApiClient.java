/*
 * Stand-in for Google Play services' GoogleApiClient. connect() answers on the main looper: connected
 * with the device's first account of type com.google, else SIGN_IN_REQUIRED whose resolution is the
 * account chooser.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Object> mApis = new ArrayList<Object>();
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Replaces callbacks given earlier, as addOnConnectionFailedListener does, whereas the
         * library's builder registers each one; here only the last listener hears.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            mApis.add(scope);
            return this;
        }

        /**
         * The APIs and scopes added are only logged; connecting depends on nothing but the
         * device's com.google accounts.
         */
        public GoogleApiClient build() {
            Log.i("GoogleApiClient", "built with " + mApis);
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile boolean mConnecting;
    private volatile String mAccountName;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public void connect() {
        if (mConnecting || isConnected()) return;
        mConnecting = true;
        mMain.post(new Runnable() {
            public void run() {
                if (!mConnecting) return; // disconnected meanwhile
                mConnecting = false;
                Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType("com.google");
                if (accounts.length > 0) {
                    mAccountName = accounts[0].name;
                    Log.i("GoogleApiClient", "connected as " + mAccountName);
                    if (mBuilder.mCallbacks != null) mBuilder.mCallbacks.onConnected(null);
                } else {
                    Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                            new String[] {"com.google"}, null, null, null, null);
                    Log.i("GoogleApiClient", "no Google account: sign-in required");
                    if (mBuilder.mFailedListener != null) mBuilder.mFailedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mAccountName = null;
    }

    public boolean isConnected() {
        return mAccountName != null;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** The signed-in account (the stand-in's Games reads it); null when not connected. */
    public String getAccountName() {
        return mAccountName;
    }
}
