/*
 * Callbacks for an ad's lifecycle, each given the ad's AdSettings; onAdProgress also reports
 * progress against max.
 */
package com.cmcm.ad.listener;

import com.cmcm.ad.engine.ad.state.AdSettings;

public interface AdEventListener {
    void onAdLoaded(AdSettings adSettings);

    void onAdProgress(AdSettings adSettings, int progress, int max);

    void onAdClicked(AdSettings adSettings);

    void onAdClosed(AdSettings adSettings);

    void onAdShown(AdSettings adSettings);

    void onAdFailed(AdSettings adSettings);
}
