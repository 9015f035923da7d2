package com.syrevan.com.zenvovik.ad;

import android.app.Activity;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.Counter;

import java.lang.ref.WeakReference;
import java.util.List;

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

    /**
     * Load callback of an interstitial: keeps the first ad loaded for the placements in the runner,
     * unless one is already waiting.
     */
    public static final class InterstitialLoadCallback extends AdLoadCallback {
        final BackgroundRunner runner;
        final String[] placementIds;

        public InterstitialLoadCallback(BackgroundRunner runner, String[] placementIds) {
            this.runner = runner;
            this.placementIds = placementIds;
        }

        @Override
        public void onError(Counter counter) {
        }

        @Override
        public void onSuccess(List<AdItem> adItems) {
            if (runner.pendingAd == null && adItems != null && !adItems.isEmpty()) {
                runner.pendingAd = adItems.get(0);
            }
        }
    }
}
