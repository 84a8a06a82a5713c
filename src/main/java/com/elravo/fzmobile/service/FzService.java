package com.elravo.fzmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzudid.FzudidStore;
import com.elravo.fzmobile.utils.PrefsHelper;

import java.net.URI;

/**
 * Logs the game in to its Funzay server with the Settings under KEY_SETTINGS, and keeps the
 * server under KEY_DOMAIN_SERVER in the preferences for FzView. The login blocks, so
 * it runs on its own thread; a failure is logged and the service stops either way.
 */
public class FzService extends Service {
    public static final String KEY_SETTINGS = "KEY_SETTINGS";
    /** The preferences key of the domain server, which FzView loads its page from. */
    public static final String KEY_DOMAIN_SERVER = "domainServer";
    private static final String TAG = "FzService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Settings settings = intent == null ? null : (Settings) intent.getSerializableExtra(KEY_SETTINGS);
        if (settings == null) {
            Log.e(TAG, "Started without settings");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        PrefsHelper.putString(this, KEY_DOMAIN_SERVER, settings.getDomainServer());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URI host = URI.create(settings.getDomainServer());
                    FzudidStore.load(FzService.this, host);
                    new InitClient(FzService.this, settings.getGameValuesProvider()).login(host);
                    Log.i(TAG, "Logged in to " + host);
                } catch (Exception e) {
                    Log.e(TAG, "Login failed", e);
                }
                stopSelf(startId);
            }
        }, "FzService login").start();
        return START_NOT_STICKY;
    }
}
