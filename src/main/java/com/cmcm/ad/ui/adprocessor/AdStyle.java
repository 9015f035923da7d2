/*
 * Base for ad display styles, with a no-op default for every lifecycle and click hook and isReady
 * false; subclasses override what they use and share the type, a main-thread handler and the
 * paused flag.
 */
package com.cmcm.ad.ui.adprocessor;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cmcm.ad.engine.ad.AdItem;

public class AdStyle {

    protected int type;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean paused;

    public final void setType(int type) {
        this.type = type;
    }

    public void bind(AdItem adItem) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void release() {
    }

    public void onClick(View view) {
    }

    public boolean isReady() {
        return false;
    }

}
