/*
 * Holds the load and show state of one placement: the current ad, the caller's load and preload
 * callbacks, and status flags. AggregatorLoadCallback stores ads and calls dispatchLoaded and
 * dispatchCached; AggregatorShowCallback calls reset and clearCallbacks when a show ends. The
 * constructor builds a Handler on the main looper and a RewardVideoLoader for the placement.
 */
package com.cmcm.ad.g.a.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.reward.load.RewardVideoLoader;

/**
 *
 * @ClassName: RewardVideoAggregator 激励视频广告（为一个广告位）聚合加载器
 */
public final class RewardVideoAggregator {
    public volatile boolean shown;
    public volatile boolean loaded, rewarded, closed;
    public RewardAdInfo ad;
    public String placement;   // 广告位
    public RewardVideoLoader cacheManager;
    public RewardAdCallback loadCallback;// 业务层加载回调接口
    public RewardAdCallback preloadCallback;// 预加载回调接口
    private Context context;
    private Handler mainHandler;

    public RewardVideoAggregator(Context context, String placement) {
        this.context = context;
        this.placement = placement;
        this.mainHandler = new Handler(Looper.getMainLooper());
        cacheManager = new RewardVideoLoader(this.context, placement, this.mainHandler);
    }

    public boolean isAvailable(boolean preloadOnly) {
        if (ad == null) {
            return false;
        }
        return ad.isAvailable(preloadOnly);
    }

    /**
     * preloadOnly selects exactly one of the two callbacks; a null callback on the selected side
     * drops the event.
     */
    public void dispatchLoaded(RewardAdInfo ad, boolean preloadOnly) {
        if (loadCallback != null && !preloadOnly) {
            loadCallback.onLoad(ad);
        }
        if (preloadCallback != null && preloadOnly) {
            preloadCallback.onLoad(ad);
        }
    }

    /**
     * Each callback is dropped after its onCache, so one registration gets at most one cache
     * notification; the ad itself is kept for showing.
     */
    public void dispatchCached(RewardAdInfo ad, boolean preloadOnly) {
        if (loadCallback != null && !preloadOnly) {
            loadCallback.onCache(ad);
            loadCallback = null;
        }
        if (preloadCallback != null && preloadOnly) {
            preloadCallback.onCache(ad);
            preloadCallback = null;
        }
        loaded = false;
        rewarded = false;
        closed = false;
    }

    /**
     * Clears the ad as well as the flags, so isAvailable returns false until the next onLoad; the
     * callbacks are left to clearCallbacks.
     */
    public void reset() {
        shown = false;
        loaded = false;
        rewarded = false;
        closed = false;
        ad = null;
    }

    void clearCallbacks() {
        loadCallback = null;
        preloadCallback = null;
    }

}
