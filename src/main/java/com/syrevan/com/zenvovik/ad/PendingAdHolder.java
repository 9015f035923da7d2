package com.syrevan.com.zenvovik.ad;

import com.cmcm.ad.engine.ad.AdItem;

/**
 * Holds the interstitial ad loaded for InterstitialActivity until the activity shows it, and the
 * callback to tell when no ad can be shown.
 */
public final class PendingAdHolder {

    public static PendingAdHolder instance;

    public AdItem pendingAd;
    public Callback callback;

    /** Told when the interstitial closes without showing. */
    public interface Callback {
        void onDismiss();
    }

    public static synchronized PendingAdHolder getInstance() {
        if (instance == null) {
            instance = new PendingAdHolder();
        }
        return instance;
    }

    public Callback getCallback() {
        return callback;
    }

    public void reset() {
        pendingAd = null;
        callback = null;
    }
}
