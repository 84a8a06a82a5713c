/*
 * Keeps one FzView's game-side state and shows the view. That state is the player level, push
 * token, two permission flags and a list of recorded payments, each readable and writable from any
 * thread. The support id lives in PrefsHelper's preferences file, so it outlives this object. The
 * package-private constructor means only code in this package, such as FzView's constructor, makes
 * one.
 */
package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elravo.fzmobile.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives an FzView and holds what the game told it. The support id is kept in the preferences,
 * under the key the login reads it from.
 */
public class FzController {
    private static final String SUPPORT_ID_KEY = "inGamePlayerId";

    private final Context context;
    private final FzView view;
    /**
     * Guarded by its own monitor in both savePayment and getPayments; entries are only added,
     * never removed here.
     */
    private final List<JSONObject> payments = new ArrayList<JSONObject>();
    /**
     * The volatile fields let a value set on the game's thread be seen by the main or JavaScript
     * thread without a lock. Both permission flags start true.
     */
    private volatile int playerLevel;
    private volatile String pushToken;
    private volatile boolean notificationsAllowed = true;
    private volatile boolean pushesAllowed = true;

    FzController(Context context, FzView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Shows the overlay; from another thread it is shown on the main thread.
     */
    public void showFunzay() {
        // Views may only be touched on the main thread. On it, show runs at once; from any other
        // thread it is posted to the main looper and runs later, after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.show();
                }
            });
        }
    }

    public void setPlayerLevel(int playerLevel) {
        this.playerLevel = playerLevel;
    }

    public int getPlayerLevel() {
        return playerLevel;
    }

    public void setSupportId(String supportId) {
        PrefsHelper.putString(context, SUPPORT_ID_KEY, supportId);
    }

    public String getSupportId() {
        // Answers "" rather than null when no support id was ever stored.
        return PrefsHelper.getString(context, SUPPORT_ID_KEY, "");
    }

    public void updatePushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void savePayment(String orderKey, String currencyIsoCode, double totalCurrencyAmount,
            String subjectCurrencyIsoCode, double subjectCurrencyAmount) {
        try {
            // JSONObject.put throws JSONException for a NaN or infinite double. An amount of NaN
            // therefore ends as IllegalArgumentException, and nothing is added.
            JSONObject payment = new JSONObject().put("orderKey", orderKey).put("currency", currencyIsoCode)
                    .put("amount", totalCurrencyAmount).put("subjectCurrency", subjectCurrencyIsoCode)
                    .put("subjectAmount", subjectCurrencyAmount);
            synchronized (payments) {
                payments.add(payment);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad payment amount", e);
        }
    }

    public List<JSONObject> getPayments() {
        synchronized (payments) {
            // A copy taken under the lock, so a caller can iterate it while savePayment adds to
            // the original.
            return new ArrayList<JSONObject>(payments);
        }
    }

    public void setNotificationsAllowed(boolean notificationsAllowed) {
        this.notificationsAllowed = notificationsAllowed;
    }

    public boolean isNotificationsAllowed() {
        return notificationsAllowed;
    }

    public void setPushesAllowed(boolean pushesAllowed) {
        this.pushesAllowed = pushesAllowed;
    }

    public boolean isPushesAllowed() {
        return pushesAllowed;
    }
}
