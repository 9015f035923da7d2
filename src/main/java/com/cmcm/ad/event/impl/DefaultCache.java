package com.cmcm.ad.event.impl;

import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.engine.ad.state.AdSettings;
import com.cmcm.ad.listener.AdEventListener;

/**
 * The ad event sink used while the host has set none on AdManager: it logs each event with its
 * position key and ad.
 */
public final class DefaultCache implements AdEventListener {
    private static final String TAG = "AdEvent";

    private static void log(String event, AdSettings adSettings) {
        LogUtil.d(TAG, event + " key=" + adSettings.getKey() + " name=" + adSettings.getName()
                + " url=" + adSettings.getUrl() + " token=" + adSettings.getToken());
    }

    @Override
    public void onAdLoaded(AdSettings adSettings) {
        log("loaded", adSettings);
    }

    @Override
    public void onAdProgress(AdSettings adSettings, int progress, int max) {
        log("progress " + progress + "/" + max, adSettings);
    }

    @Override
    public void onAdClicked(AdSettings adSettings) {
        log("clicked", adSettings);
    }

    @Override
    public void onAdClosed(AdSettings adSettings) {
        log("closed", adSettings);
    }

    @Override
    public void onAdShown(AdSettings adSettings) {
        log("shown", adSettings);
    }

    @Override
    public void onAdFailed(AdSettings adSettings) {
        log("failed", adSettings);
    }
}
