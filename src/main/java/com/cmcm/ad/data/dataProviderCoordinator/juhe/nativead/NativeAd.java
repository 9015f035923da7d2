package com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProviderCoordinator.callback.AdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.BaseAdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.Placeholder;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.model.SdkConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.SdkSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Aggregated native ad load of one position. start asks every configured source of the position
 * (the session's placement config, by falling weight; with none configured, the Picks sources
 * with the position id) to load, then waits until each has answered or timeoutMillis passed. The
 * callback gets onLoaded when any source holds ads, else onError with the last source's error
 * code (10010 on a timeout with no answer). getAds merges the sources' ads in source order.
 */
public final class NativeAd extends BaseNativeAd implements NativeAdListener {
    static final int ERROR_NO_SOURCE = 10001;
    static final int ERROR_TIMEOUT = 10010;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BaseAdProvider> started = new LinkedHashMap<String, BaseAdProvider>();
    private final Set<String> pending = new HashSet<String>();
    private Placeholder sdkAdapter;
    private boolean finished = true;
    private int lastError;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(ERROR_TIMEOUT);
        }
    };

    public NativeAd(Context context, String posId) {
        super(context, posId);
    }

    public void setSdkAdapter(Placeholder adapter) {
        this.sdkAdapter = adapter;
    }

    public void start() {
        List<SdkConfig> configs = SdkSession.getInstance().getConfigs(posId);
        List<BaseAdProvider> toLoad = new ArrayList<BaseAdProvider>();
        synchronized (lock) {
            started.clear();
            pending.clear();
            lastError = 0;
            finished = false;
            for (SdkConfig config : configs) {
                BaseAdProvider provider = providerMap.get(config.type);
                if (provider != null && config.weight > 0 && !TextUtils.isEmpty(config.slotId)
                        && !started.containsKey(config.type)) {
                    provider.setLimit(config.weight);
                    provider.nativeListener = this;
                    provider.setPlacement(config.slotId);
                    started.put(config.type, provider);
                }
            }
            if (started.isEmpty()) {
                for (String key : new String[] {"cm", "cm_h"}) {
                    BaseAdProvider provider = providerMap.get(key);
                    if (provider != null) {
                        provider.setLimit(1);
                        provider.nativeListener = this;
                        provider.setPlacement(posId);
                        started.put(key, provider);
                    }
                }
            }
            pending.addAll(started.keySet());
            toLoad.addAll(started.values());
        }
        if (toLoad.isEmpty()) {
            finish(ERROR_NO_SOURCE);
            return;
        }
        handler.postDelayed(timeout, timeoutMillis);
        for (BaseAdProvider provider : toLoad) {
            provider.loadAds();
        }
    }

    @Override
    public void onAdLoaded(String key) {
        SdkLog.log("NativeAd", posId + " loaded by " + key);
        answered(key, 0);
    }

    @Override
    public void onAdError(String key, int code, String msg) {
        SdkLog.log("NativeAd", posId + " error from " + key + ": " + code + " " + msg);
        answered(key, code);
    }

    private void answered(String key, int code) {
        boolean done;
        synchronized (lock) {
            if (finished || !pending.remove(key)) {
                return;
            }
            if (code != 0) {
                lastError = code;
            }
            done = pending.isEmpty();
        }
        if (done) {
            finish(ERROR_TIMEOUT);
        }
    }

    private void finish(int errorIfEmpty) {
        int error;
        synchronized (lock) {
            if (finished && errorIfEmpty != ERROR_NO_SOURCE) {
                return;
            }
            finished = true;
            pending.clear();
            error = lastError != 0 ? lastError : errorIfEmpty;
        }
        handler.removeCallbacks(timeout);
        AdProvider.Callback2 cb = callback;
        if (cb == null) {
            return;
        }
        if (hasAds()) {
            cb.onLoaded();
        } else {
            cb.onError(error);
        }
    }

    /**
     * Takes up to width ads from the sources now, so the answer reflects what the sources hold;
     * getAds hands these out first.
     */
    private boolean hasAds() {
        List<AdItem> taken = takeFromSources(Math.max(1, width));
        synchronized (peeked) {
            peeked.addAll(taken);
            return !peeked.isEmpty();
        }
    }

    private final List<AdItem> peeked = new ArrayList<AdItem>();

    private List<AdItem> takeFromSources(int count) {
        List<BaseAdProvider> sources;
        synchronized (lock) {
            sources = new ArrayList<BaseAdProvider>(started.values());
        }
        List<AdItem> result = new ArrayList<AdItem>();
        for (BaseAdProvider provider : sources) {
            if (result.size() >= count) {
                break;
            }
            List<AdItem> ads = provider.getAds(count - result.size());
            if (ads != null) {
                result.addAll(ads);
            }
        }
        return result;
    }

    /**
     * Up to count ads, taken from the sources in the order they were started.
     */
    public List<AdItem> getAds(int count) {
        List<AdItem> result = new ArrayList<AdItem>();
        synchronized (peeked) {
            while (!peeked.isEmpty() && result.size() < count) {
                result.add(peeked.remove(0));
            }
        }
        if (result.size() < count) {
            result.addAll(takeFromSources(count - result.size()));
        }
        return result;
    }
}
