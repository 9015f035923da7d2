/*
 * Load listener registered with the interstitial settings for task "32"; both callbacks do
 * nothing, so load outcomes are ignored.
 */
package com.zenvovik.logic.widget;

import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.Counter;

final class EmptyInterstitialCallback extends AdLoadListener  {

    final TaskCenterPage page;

    EmptyInterstitialCallback(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(Counter counter) {

    }
}
