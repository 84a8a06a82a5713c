package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.utils.PrefsHelper;

import org.json.JSONArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Funzay overlay, laid over the game: a web view of the Funzay page of the game's server.
 * Hidden until the controller shows it; while it shows it takes the touches, and Back hides the
 * offer the page shows, else the overlay. Observers hear each show and hide, and the page's
 * messages: the page calls BRIDGE.postMessage(name, value), and the names below reach their
 * observer method; any other name reaches didReceiveUnknownJSMessage(name, value).
 */
public class FzView extends WebView {
    private static final String TAG = "FzView";
    /** The page, under the domain server that FzService keeps in the preferences. */
    private static final String PAGE = "/v2/center";
    /** The name the page calls the bridge by. */
    private static final String BRIDGE = "FzBridge";
    /** A reward; its value is ["currency code", amount]. */
    private static final String MESSAGE_USER_REWARD = "fz_userReward";
    /** The page shows an offer, or hides it. */
    private static final String MESSAGE_OFFER_SHOW = "fz_offerShow";
    private static final String MESSAGE_OFFER_HIDE = "fz_offerHide";

    private final List<FzObserver> observers = new CopyOnWriteArrayList<FzObserver>();
    private final FzController controller;
    private boolean shareable;
    private volatile boolean offerShown;

    public FzView(Context context) {
        super(context);
        controller = new FzController(context, this);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE);
        setBackgroundColor(0xCC000000);
        setClickable(true);
        setVisibility(GONE);
    }

    /**
     * What the page calls, on the web view's JavaScript thread.
     */
    public final class Bridge {
        @JavascriptInterface
        public void postMessage(String name, String value) {
            if (MESSAGE_USER_REWARD.equals(name)) {
                try {
                    JSONArray reward = new JSONArray(value);
                    for (FzObserver observer : observers) {
                        observer.onUserReward(reward.getString(0), reward.getInt(1));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Bad reward " + value, e);
                }
            } else if (MESSAGE_OFFER_SHOW.equals(name) || MESSAGE_OFFER_HIDE.equals(name)) {
                offer(MESSAGE_OFFER_SHOW.equals(name));
            } else {
                for (FzObserver observer : observers) {
                    observer.didReceiveUnknownJSMessage(name, value);
                }
            }
        }
    }

    private void offer(boolean shown) {
        offerShown = shown;
        for (FzObserver observer : observers) {
            if (shown) {
                observer.onOfferShow();
            } else {
                observer.onOfferHide();
            }
        }
    }

    public void addObserver(FzObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public FzController getController() {
        return controller;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public boolean isShareable() {
        return shareable;
    }

    void show() {
        String server = PrefsHelper.getString(getContext(), FzService.KEY_DOMAIN_SERVER, null);
        if (server != null) {
            loadUrl(server + PAGE);
        }
        setVisibility(VISIBLE);
        for (FzObserver observer : observers) {
            observer.onShow();
        }
    }

    void hide() {
        setVisibility(GONE);
        for (FzObserver observer : observers) {
            observer.onHide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "paused");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "resumed");
    }

    /**
     * Back while an offer shows hides it, else Back while the overlay shows hides that, and answers
     * true; any other key, or Back with nothing showing, answers false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && offerShown) {
            offer(false);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE) {
            hide();
            return true;
        }
        return false;
    }

    /**
     * The overlay starts no activity of its own, so a result here is none of its business.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result " + requestCode + " ignored");
    }
}
