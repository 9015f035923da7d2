package com.cmcm.ad.ui.binder;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cmcm.ad.engine.ad.AdItem;

/**
 * Description: Ad binder for ad view
 */

public class AdBinder {
    /**
     * Read and written by subclasses. VideoBinder uses it to re-pause after preparation.
     */
    protected boolean paused;
    protected int placeholderResId;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set place holder resource id.
     */
    public final void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    /**
     * Bind ad element to ad view.
     *
     * @param ad native ad data instance.
     */
    public void bindAd(AdItem ad) {
    }

    /**
     * Is binder ready for binding ad.
     *
     * @return True for ready, False for not.
     */
    public boolean isReady() {
        // The base binder is never ready. Subclasses override this.
        return false;
    }

    public void onClick(View v) {
    }
}
