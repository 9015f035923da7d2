/*
 * Wraps a NativeAd built for one position id. The constructor checks its inputs and keeps an
 * application-level context. The setters attach the callback, providers, width, timeout and
 * adapter to the NativeAd. start then applies the adapter, clears preload and starts the load.
 * loadAds hands back the requested number of ads. Any sdkAdapter must be assigned before start,
 * because start is the only place it is passed on.
 */
package com.cmcm.ad.data.dataProvider.adlogic.baidu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProviderCoordinator.callback.AdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.BaseAdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.Placeholder;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead.BaseNativeAd;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead.NativeAd;

import java.util.List;

/**
 * 原生广告加载类
 */

public final class NativeAdLoader {
    protected final NativeAd nativeAd;
    private Context appContext;
    public Placeholder sdkAdapter;

    public NativeAdLoader(final Context inContext, String posId) {
        if (inContext == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        // An Activity is swapped for its application context, so the NativeAd keeps the
        // application context rather than the Activity.
        if (inContext instanceof Activity) {
            appContext = inContext.getApplicationContext();
        } else {
            appContext = inContext;
        }

        // Both null and "" are rejected here, after the context check.
        if (TextUtils.isEmpty(posId)) {
            throw new IllegalArgumentException("posid can't be null");
        }
        nativeAd = new NativeAd(appContext, posId);
    }

    //设置回调
    public final void setAdListener(AdProvider.Callback2 callback2) {
        if (nativeAd != null) {
            nativeAd.callback = callback2;
        }
    }

    public final List<AdItem> loadAds(int adCount) {
        return nativeAd != null ? nativeAd.getAds(adCount) : null;
    }

    public final void addCallback(String key, BaseAdProvider adProvider) {
        if (nativeAd != null) {
            BaseNativeAd baseAd = nativeAd;
            // An empty key or a null provider is silently ignored. Both maps are written under
            // baseAd.lock, so code holding that lock sees them change together.
            if (!TextUtils.isEmpty(key) && adProvider != null) {
                synchronized (baseAd.lock) {
                    baseAd.providerMap.put(key, adProvider);
                    baseAd.callbackMap.put(key, adProvider);
                }
            }
        }
    }

    public final void setWidth(int width) {
        nativeAd.width = width;
    }

    public final void setDefaultTimeout() {
        if (nativeAd != null) {
            // 12000 ms, or 12 seconds.
            nativeAd.timeoutMillis = 12000L;
        }
    }

    public final void start() {
        //sdk adapter
        if(sdkAdapter != null) {
            nativeAd.setSdkAdapter(sdkAdapter);
        }
        nativeAd.preload = false;
        nativeAd.start();
    }
}
