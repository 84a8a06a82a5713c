package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.elravo.fzmobile.fzview.observer.FzObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Funzay overlay, laid over the game. Hidden until the controller shows it; while it shows it
 * takes the touches, and Back hides it. Observers hear each show and hide.
 */
public class FzView extends View {
    private static final String TAG = "FzView";

    private final List<FzObserver> observers = new CopyOnWriteArrayList<FzObserver>();
    private final FzController controller;
    private boolean shareable;

    public FzView(Context context) {
        super(context);
        controller = new FzController(context, this);
        setBackgroundColor(0xCC000000);
        setClickable(true);
        setVisibility(GONE);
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

    public void onPause() {
        Log.d(TAG, "paused");
    }

    public void onResume() {
        Log.d(TAG, "resumed");
    }

    /**
     * Back while the overlay shows hides it and answers true; any other key, or Back with nothing
     * showing, answers false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
