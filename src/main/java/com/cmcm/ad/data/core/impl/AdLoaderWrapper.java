/*
 * Fetches ad batches for one placement and hands them to a caller's Callback2. It takes them
 * either from an AdCoordinator that drives a provider group or from a PicksAdLoader. Each request
 * stores the callback, passes a single in-flight guard built from lock and loading, and starts the
 * chosen loader. The loader's listener later clears loading, pulls up to count ads, and reports
 * success or an error code once before dropping the callback. Both loaders are built lazily from
 * posId, adn, timeout, mode and count and then reused, so setConfig must run before the first
 * request.
 */
package com.cmcm.ad.data.core.impl;

import android.os.Bundle;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.data.core.api.AdEventListener;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.AdCoordinator;
import com.cmcm.ad.data.dataProvider.adlogic.PicksAdLoader;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdRequestClient;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead.NativeAdListener;
import com.cmcm.ad.report.AdReporterManager;

import java.util.List;

public final class AdLoaderWrapper implements AdEventListener {
    /**
     * Built on the first coordinator request and reused afterwards; each later request refreshes
     * only its listener and provider settings.
     */
    AdCoordinator coordinator = null;
    final Object lock = new Object();
    /**
     * Stays true from a successful tryStart until a loader reports back; while it is set, new
     * requests are dropped.
     */
    boolean loading = false;

    /**
     * The pending result receiver. It is cleared after one success or error, so a second report is
     * not delivered to the same receiver.
     */
    private AdEventListener.Callback2 callback = null;
    private final Object callbackLock = new Object();

    String posId = null;         //外部传入的posId
    /**
     * Number of ads pulled from a loader on success. On the picks path, a non-zero requestAdCnt
     * extra overwrites it for every later request too.
     */
    int count = 3;                  //外部传入的请求数量
    private int mode = 1; //广告逻辑模式
    private int adn = AdRequestClient.DEFAULT_ADN;       //请求渠道号
    private int timeout = 0;                             //超时时间
    private boolean juheEnabled = true;                  //是否使用juhe_sdk获取广告开关

    @Override
    public void setConfig(String posId, int requestCount, int logicMode, int adn, int timeout) {
        this.posId = posId;
        this.count = requestCount;
        this.mode = logicMode;
        this.adn = adn;
        this.timeout = timeout;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.juheEnabled = enabled;
    }

    @Override
    public void onRequest(final byte type, final Callback2 callback, final Bundle extras) {
        // The callback is stored before the busy check, so a request dropped as busy still
        // replaces the receiver of the request in flight.
        setCallback(callback);
        //是否由资源位位置控制的juhesdk开关
        if (extras != null && extras.getBoolean("notJuhe")) {
            // The notJuhe extra switches the flag off for this request and every later one; only
            // setEnabled turns it back on.
            juheEnabled = false;
        }
        if (juheEnabled) {
            requestCoordinator(type, false);
        } else {
            requestPicks(type, extras);
        }
    }

    private PicksAdLoader picksLoader;
    /**
     * @param type
     * @param extras
     */
    private void requestPicks(final byte type, Bundle extras) {
        AdSdkCore.getInstance();
        // When a load is already in flight, the request is only traced with (10, 207, 0) and the
        // method returns; the callback gets neither success nor error.
        if (!tryStart()) {
            AdReporterManager.getInstance().getLoadTraceReporter().recordImpressionDetail(posId, type, 10, 207, 0);
            return;
        }
        if (extras != null) {
            int count = extras.getInt("requestAdCnt");
            // A missing or zero requestAdCnt keeps the current count.
            if (count != 0) {
                this.count = count;
            }
        }
        // The listener is built only together with the first picks loader, so the type it reports
        // is the one captured by that first call.
        if (picksLoader == null) {
            picksLoader = new PicksAdLoader(posId, AdSdkCore.getInstance().hostInfo.getContext(), adn, timeout, mode, count);
            picksLoader.nativeListener = new NativeAdListener() {
                @Override
                public void onAdLoaded(String placementId) {
                    synchronized (lock) {
                        loading = false;
                    }
                    List<AdItem> result = picksLoader.getAds(count);
                    if (result != null && result.size() > 0) {
                        if (hasCallback()) {
                            callback.onSuccess(type, result);
                            setCallback(null);
                        }
                    } else {
                        // A null or empty batch is reported as error 203, and a loader error as
                        // 204.
                        notifyError(type, 203);
                    }
                }

                @Override
                public void onAdError(String placementId, int code, String reason) {
                    LogUtil.e("AdLoaderWrapper", "posid :" + posId + " errorInfo:" + reason);
                    synchronized (lock) {
                        loading = false;
                    }
                    notifyError(type, 204);
                }
            };
        }
        // Type 4 selects loader mode 2; every other type selects mode 0.
        if (type == 4) {
            picksLoader.setMode(2);
        } else {
            picksLoader.setMode(0);
        }
        // The limit and extras are refreshed on each request before loadAds runs.
        picksLoader.setLimit(0);
        picksLoader.extras = extras;
        picksLoader.loadAds();
    }

    @Override
    public void onRequestCached(final byte type, final Callback2 callback, final Bundle extras) {
        setCallback(callback);
        if (juheEnabled) {
            requestCoordinator(type, true);
        } else {
            requestPicks(type, extras);
        }
    }

    /**
     * Juhe delegation
     */
    private void requestCoordinator(final byte type, final boolean fill) {
        AdSdkCore.getInstance();
        if (!tryStart()) {
            AdReporterManager.getInstance().getLoadTraceReporter().recordImpressionDetail(posId, type, 10, 207, 0);
            return;
        }
        if (coordinator == null) {
            // Arguments are passed in the order posId, context, adn, timeout, count, mode, which
            // differs from the PicksAdLoader constructor.
            coordinator = new AdCoordinator(posId, AdSdkCore.getInstance().hostInfo.getContext(),
                    adn, timeout, count, mode);  // posId, context, adn, timeout, count, mode
        }
        // Each request gets a new ResultListener carrying its fill flag, and below a new
        // ProviderCallback carrying its type.
        coordinator.listener = new ResultListener(fill);
        coordinator.providers.setDefaultTimeout();
        AdCoordinator current = coordinator;
        int requestCount = count;
        current.providers.setAdListener(new AdCoordinator.ProviderCallback(current, type));
        // Width is set only for a positive count; otherwise the providers keep their previous
        // width.
        if (requestCount > 0) {
            current.providers.setWidth(requestCount);
        }
        current.providers.start();
    }

    /**
     * Delivers the error only if a receiver is pending, then clears it so that receiver gets
     * exactly one outcome.
     */
    final void notifyError(byte type, int errorCode) {
        if (hasCallback()) {
            callback.onError(type, errorCode);
            setCallback(null);
        }
    }

    final void setCallback(AdEventListener.Callback2 callback) {
        synchronized (callbackLock) {
            this.callback = callback;
        }
    }

    final boolean hasCallback() {
        synchronized (callbackLock) {
            return this.callback != null;
        }
    }

    private final class ResultListener implements AdCoordinator.AdCallback {
        private boolean cached = false;
        ResultListener(boolean cached) {
            this.cached = cached;
        }

        @Override
        public void onLoaded(byte type) {
            synchronized (lock) {
                loading = false;
            }
            if (coordinator != null) {
                List<AdItem> result;
                if (coordinator.providers != null) {
                    result = coordinator.providers.loadAds(count);
                } else {
                    result = null;
                }
                if (result != null && result.size() > 0) {
                    if (hasCallback()) {
                        callback.onSuccess(type, result);
                        setCallback(null);
                    }
                } else {
                    // A null provider group or an empty batch both end as error 202.
                    notifyError(type, 202);
                }
            }
        }

        @Override
        public void onLoadFailed(byte type, int errorCode) {
            LogUtil.e("AdLoaderWrapper", "posid :" + posId + " errorCode:" + errorCode);
            synchronized (lock) {
                loading = false;
            }
            notifyError(type, errorCode);
        }
    }

    /**
     * The check and the set happen under one lock, so only one of two racing callers gets true;
     * the assignment expression itself yields true.
     */
    private boolean tryStart() {
        synchronized (lock) {
            if (loading) {
                return false;
            } else {
                return loading = true;
            }
        }
    }
}
