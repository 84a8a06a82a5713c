package com.elravo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.lib.JNIHelperExtension;
import com.elravo.maritimekingdomandrnew.Game;

import host.NativeSide;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts Game as the device does, on a Google (0) or Amazon (1) build, and waits for its threads. */
public final class GameRun {
    public static ActivityController<Game> start(int amazon) {
        NativeSide.reset();
        NativeSide.amazon = amazon;
        ReflectionHelpers.setStaticField(Cocos2dxActivityExtension.class, "inst", null);
        JNIHelperExtension.countUse = 0; // an earlier test's cached photo
        return Robolectric.buildActivity(Game.class).setup();
    }

    /** Waits until what was queued on the GL thread so far has run. */
    public static void gl() {
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxActivityExtension.shared().runOnGLThread(done::countDown);
        try {
            if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("GL thread stuck");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is posted to the main looper. */
    public static void ui() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
