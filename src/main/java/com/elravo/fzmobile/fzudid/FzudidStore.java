package com.elravo.fzmobile.fzudid;

import android.content.Context;

import com.elravo.fzmobile.exceptions.UdidException;
import com.elravo.fzmobile.utils.PrefsHelper;

import java.net.URI;

/**
 * The id a Funzay server gave this install, kept per server. load picks the server's id before a
 * login; get answers it.
 */
public final class FzudidStore {
    private static final String KEY_PREFIX = "fzudid:";
    private static String udid;
    private static boolean loaded;

    public static synchronized void load(Context context, URI host) {
        udid = PrefsHelper.getString(context, KEY_PREFIX + host, null);
        loaded = true;
    }

    public static synchronized String get() throws UdidException {
        if (!loaded) {
            throw new UdidException("fzudid store not loaded");
        }
        return udid;
    }

    public static synchronized void save(Context context, String newUdid, URI host) throws UdidException {
        if (!PrefsHelper.putString(context, KEY_PREFIX + host, newUdid)) {
            throw new UdidException("fzudid not saved");
        }
        udid = newUdid;
        loaded = true;
    }
}
