package com.syrevan.com.zenvovik.ad;

import android.app.Activity;

import com.cmcm.ad.engine.ad.AdItem;

import java.lang.ref.WeakReference;

/**
 * Holds the interstitial ad until InterstitialActivity shows it, the page that asked for it
 * (weakly), and the callback told when the interstitial closes without showing.
 */
public final class BackgroundRunner {

    public static BackgroundRunner instance;

    public AdItem pendingAd;
    public WeakReference<Activity> activityRef;
    public DismissCallback callback;

    /** A page that reloads its content after the interstitial. */
    public interface Callback {
        void loadNavigateUrl();
    }

    /** Told when the interstitial closes without showing. */
    public interface DismissCallback {
        void onDismiss();
    }

    public static synchronized BackgroundRunner getInstance() {
        if (instance == null) {
            instance = new BackgroundRunner();
        }
        return instance;
    }

    public DismissCallback getCallback() {
        return callback;
    }

    public void reset() {
        pendingAd = null;
        callback = null;
    }
}
