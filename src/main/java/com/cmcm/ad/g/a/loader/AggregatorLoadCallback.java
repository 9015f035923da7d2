/*
 * Sits between one channel load and a RewardVideoAggregator: each channel event is logged,
 * recorded through the view reporter with its own byte code, then routed to the aggregator. The
 * cached flag, fixed at construction, picks whether the aggregator's load or preload callback is
 * told. On error the aggregator's ad and flags are reset and both callbacks dropped. On load the
 * ad is stored. On cache the stored ad's cachedTime is stamped before dispatch.
 */
package com.cmcm.ad.g.a.loader;

import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.g.a.reward.RewardAdBase;

/**
 *
 * @ClassName: AggregatorLoadCallback。激励视频广告聚合加载时使用的回调接口。
 */
public final class AggregatorLoadCallback implements RewardAdCallback {
    final RewardVideoAggregator aggregator;
    /**
     * True when this load serves a preload; results then go to preloadCallback instead of
     * loadCallback.
     */
    final boolean cached;

    public AggregatorLoadCallback(RewardVideoAggregator agg, boolean preloadOnly) {
        aggregator = agg;
        cached = preloadOnly;
    }

    @Override
    public void onError(int errorCode, String message) {
        LogUtil.e("RewardVideoAd", aggregator.placement
                + ":RewardVideoAdAggregationLoader [loadRewardVideoAd] onError, code is "
                + errorCode + ", message is " + message);
        AdReporterManager.getInstance().getAdViewReporter()
                .recordLoadFailure(aggregator.placement, (byte) 4, errorCode, null);
        // Reset runs before the callback is told, so a caller checking availability inside onError
        // already sees no ad.
        this.aggregator.reset();
        if (this.aggregator.loadCallback != null && !this.cached) {
            this.aggregator.loadCallback.onError(errorCode, message);
        }
        if (this.aggregator.preloadCallback != null && this.cached) {
            this.aggregator.preloadCallback.onError(errorCode, message);
        }
        this.aggregator.clearCallbacks();
    }

    @Override
    public void onLoad(RewardAdInfo ad) {
        LogUtil.i("RewardVideoAd", aggregator.placement
                + ":RewardVideoAdAggregationLoader [loadRewardVideoAd] onRewardVideoAdLoad");
        AdReporterManager.getInstance().getAdViewReporter()
                .recordLoadFailure(aggregator.placement, (byte) 2, 0, ad);
        // Stored before dispatch so that onCache, which gets null as its ad from both channels
        // shown, can fall back to aggregator.ad.
        this.aggregator.ad = ad;
        this.aggregator.dispatchLoaded(this.aggregator.ad, this.cached);
    }

    @Override
    public void onCache(RewardAdInfo ad) {
        LogUtil.i("RewardVideoAd", aggregator.placement
                + ":RewardVideoAdAggregationLoader [loadRewardVideoAd] onRewardVideoAdCached");
        AdReporterManager.getInstance().getAdViewReporter()
                .recordLoadFailure(aggregator.placement, (byte) 3, 0, aggregator.ad);
        if (aggregator.ad != null) {
            RewardAdBase rewardAd = (RewardAdBase) aggregator.ad;
            // Stamped only once, so a second onCache keeps the first time; GdtRewardAd and
            // TtRewardAd measure their preload expiry from it.
            if (rewardAd.cachedTime == 0L) {
                rewardAd.cachedTime = System.currentTimeMillis();
            }
        }
        aggregator.dispatchCached(aggregator.ad, cached);
    }
}
