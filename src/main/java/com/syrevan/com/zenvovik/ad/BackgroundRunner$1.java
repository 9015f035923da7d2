package com.syrevan.com.zenvovik.ad;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.Counter;

import java.util.List;

/**
 * Load callback of an interstitial: keeps the first ad loaded for the placements in the runner,
 * unless one is already waiting.
 */
public final class BackgroundRunner$1 extends AdLoadCallback {
    final BackgroundRunner runner;
    final String[] placementIds;

    public BackgroundRunner$1(BackgroundRunner runner, String[] placementIds) {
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
