package com.syrevan.com.zenvovik.widget.ad;

import android.os.CountDownTimer;

import com.cmcm.ad.engine.ad.AdItem;

/**
 * Holds the native ad loaded for the earn-coin dialog until the dialog takes it over, with the
 * source the dialog was opened from, the callback waiting for it and the timer that gives up on
 * it.
 */
public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public AdItem currentAd;
    public Runnable pendingCallback;
    public CountDownTimer timer;
    public int from;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void setFrom(int source) {
        from = source;
    }

    public Runnable getPendingCallback() {
        return pendingCallback;
    }
}
