/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity, customised build).
 * Not the engine: no native library, no GL, no scenes. It lays out the views the game activity hands
 * it through the engine hooks (the render view, the PK header, the overlay bar) in a plain
 * FrameLayout, keeps the current activity for getContext(), and runs "GL thread" work on the main
 * thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

    private static Context sContext = null;

    protected FrameLayout mFrameLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGLSurfaceView = onCreateView();
        int[] drawables = getLoadDrawables();
        if (drawables != null && drawables.length > 1 && drawables[1] != 0) {
            // the loading background stays behind the (empty) render view
            mFrameLayout.setBackgroundResource(drawables[1]);
        }
        if (mGLSurfaceView != null) {
            mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        View pkView = onCreatePKView();
        if (pkView != null) {
            mFrameLayout.addView(pkView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        View energyBar = onCreateEnergyBar();
        if (energyBar != null) {
            mFrameLayout.addView(energyBar);
        }
        setContentView(mFrameLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sContext == this) {
            sContext = null;
        }
    }

    /** The view the game renders into. */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** A header laid over the top of the game, or null. */
    public View onCreatePKView() {
        return null;
    }

    /** A full-size overlay above the game, or null. */
    public View onCreateEnergyBar() {
        return null;
    }

    /** The loading screen's button and background drawables, or null. */
    public int[] getLoadDrawables() {
        return null;
    }

    /** Work the engine would run on its GL thread; here the main thread stands in for it. */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
