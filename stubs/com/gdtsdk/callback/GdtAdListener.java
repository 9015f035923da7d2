/*
 * Stand-in for the GDT native-ad adapter class of the same name: a plain replacement with only
 * the members the app calls. It serves one placeholder ad and bills nothing.
 */
package com.gdtsdk.callback;

import com.adsdk.callback.AdError;
import com.adsdk.callback.AdListener;

import java.util.List;

public interface GdtAdListener extends AdListener<GdtAdError> {
    void onAdLoaded(List<GdtAdData> list);

    @Override
    default void onError(AdError error) {
        onAdFailed(new GdtAdError(error.code));
    }
}
