/*
 * Stand-in for the GDT native-ad adapter class of the same name: a plain replacement with only
 * the members the app calls. It serves one placeholder ad and bills nothing.
 */
package com.gdtsdk.loader;

import com.adsdk.client.NativeAdClient;
import com.gdtsdk.callback.GdtAdData;
import com.gdtsdk.callback.GdtAdError;
import com.gdtsdk.callback.GdtAdListener;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAd extends NativeAdClient {
    @Override
    protected void fail(int code) {
        ((GdtAdListener) listener).onAdFailed(new GdtAdError(code));
    }

    @Override
    protected void deliver(int count) {
        List<GdtAdData> list = new ArrayList<GdtAdData>();
        for (int i = 0; i < count; i++) {
            list.add(new GdtAdData(placementId + "_" + i));
        }
        ((GdtAdListener) listener).onAdLoaded(list);
    }
}
