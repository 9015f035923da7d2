package com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead;

import android.content.Context;

import com.cmcm.ad.data.dataProviderCoordinator.callback.AdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.BaseAdProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of one position's aggregated load: the registered ad sources by key, how many ads
 * to ask for (width), the time limit and the callback for the result.
 */
public abstract class BaseNativeAd {
    public final Object lock = new Object();
    public final Map<String, BaseAdProvider> providerMap = new LinkedHashMap<String, BaseAdProvider>();
    public final Map<String, BaseAdProvider> callbackMap = new LinkedHashMap<String, BaseAdProvider>();
    public AdProvider.Callback2 callback;
    public int width = 1;
    public long timeoutMillis = 12000L;
    public boolean preload;
    protected final Context context;
    protected final String posId;

    protected BaseNativeAd(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }
}
