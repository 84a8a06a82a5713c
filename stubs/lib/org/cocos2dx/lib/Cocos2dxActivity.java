/*
 * Stand-in for the Cocos2d-x engine's Java activity (the engine is not rebuilt here). It keeps the
 * static context, shows the GL view that the subclass makes in onCreateView(), and runs GL work on
 * that view's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    protected Cocos2dxGLSurfaceView glView = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        glView = onCreateView();
        setContentView(glView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable r) {
        glView.queueEvent(r);
    }
}
