package com.syrevan.com.zenvovik.widget.ad;

import android.os.CountDownTimer;

import com.cmcm.ad.engine.ad.AdItem;
import com.melratec.game.cn.delegate.AdEventReporter;

/**
 * Holds the native ad for the earn-coin dialog until the dialog takes it over, with the source the
 * dialog was opened from, the callback waiting for it and the timer that gives up on it. The ad is
 * the one the ad SDK holds for the dialog's placement (MainActivity preloads both).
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

    /** Source 115 (treasure box) takes the box placement's ad, every other source the default's. */
    public void setFrom(int source) {
        from = source;
        currentAd = AdEventReporter.getInstance().createAd(source == 115 ? "3535103" : "3535102", null, false);
    }

    public Runnable getPendingCallback() {
        return pendingCallback;
    }
}
