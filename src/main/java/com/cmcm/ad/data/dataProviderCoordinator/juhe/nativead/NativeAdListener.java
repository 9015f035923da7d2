package com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead;

/**
 * How one ad source tells the aggregator that its load finished; key names the source ("cm",
 * "cm_h", "gdtv", "bd", "tt").
 */
public interface NativeAdListener {
    void onAdLoaded(String key);

    void onAdError(String key, int code, String msg);
}
