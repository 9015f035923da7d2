/*
 * Wraps the caller's RewardAdListener for one show of an aggregated ad: every event is logged,
 * recorded through the full-screen reporter, then forwarded to the caller when one was given. Show
 * and click also set flags on the RewardAdBase and, when it is not a CmcmRewardAd, report to
 * AdRequestManager. Close and error end the show cycle by resetting the aggregator and dropping
 * its load and preload callbacks; close cancels the aggregator's RewardVideoLoader first.
 * Completion and reward verification are only logged and forwarded.
 */
package com.cmcm.ad.g.a.loader;

import com.cmcm.ad.AdRequestManager;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.g.a.contract.RewardAdListener;
import com.cmcm.ad.g.a.reward.CmcmRewardAd;
import com.cmcm.ad.g.a.reward.RewardAdBase;

/**
 *
 * @ClassName: AggregatorShowCallback
 */
public final class AggregatorShowCallback extends RewardAdListener {
    final RewardAdInfo ad;
    final RewardAdListener listener;
    final RewardVideoAggregator aggregator;
    /**
     * RewardAdBase whose shown and clicked flags are set here, and whose concrete type decides
     * whether AdRequestManager is told.
     */
    final RewardAdBase base;

    public AggregatorShowCallback(RewardVideoAggregator aggregator, RewardAdInfo curAd, RewardAdBase base,
                                  RewardAdListener listener) {
        this.aggregator = aggregator;
        ad = curAd;
        this.base = base;
        this.listener = listener;
    }

    @Override
    public void onShow() {
        // aggregator.shown stays true until reset() runs on close or error.
        aggregator.shown = true;
        LogUtil.i("RewardVideoAd", ad.getPlacementId() +
                ":RewardVideoAdAggregationLoader [showRewardVideoAd] onAdShow");
        if (base instanceof CmcmRewardAd) {
            AdReporterManager.getInstance()
                    .getFullScreenReporter()
                    .recordReward(aggregator.placement, (byte) 2, 0, ad);
        } else {
            AdRequestManager.getInstance().reportError(ad.getSdkName(), ad.getPlacementId(),
                    ad.getSourceTag(), ad.getWeight());
            AdReporterManager.getInstance()
                    .getFullScreenReporter()
                    .recordReward(aggregator.placement, (byte) 2, 0, ad);
        }
        base.shown = true;// 标志展示过
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    public void onClick() {
        LogUtil.i("RewardVideoAd", ad.getPlacementId() +
                ":RewardVideoAdAggregationLoader [showRewardVideoAd] onAdVideoBarClick");
        if (base instanceof CmcmRewardAd) {
            AdReporterManager.getInstance()
                    .getFullScreenReporter().recordReward(aggregator.placement,
                    (byte) 3, 0, ad);
        } else {
            // ad.isClicked() is read before base.clicked is set below, so when ad and base are the
            // same object the first click passes 1 and later clicks pass 2.
            AdRequestManager.getInstance().reportLoad(ad.getSdkName(), ad.getPlacementId(),
                    ad.getSourceTag(), ad.getWeight(),
                    ad.isClicked() ? 2 : 1);
            AdReporterManager.getInstance()
                    .getFullScreenReporter().recordReward(aggregator.placement,
                    (byte) 3, 0, ad);
        }
        base.clicked = true;// 标志点击过
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void onClose() {
        LogUtil.i("RewardVideoAd",
                ad.getPlacementId() + ":RewardVideoAdAggregationLoader [showRewardVideoAd] onAdClose");
        AdReporterManager.getInstance()
                .getFullScreenReporter().recordReward(aggregator.placement, (byte) 5, 0, ad);

        // Cancel, reset and callback clearing all happen before the caller's onClose, so the
        // caller reacts to a close with the aggregator already holding no ad and no callbacks.
        this.aggregator.cacheManager.cancel();
        this.aggregator.reset();
        this.aggregator.clearCallbacks();
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        // Reward verification is not recorded through the reporter, only logged and forwarded.
        LogUtil.i("RewardVideoAd",
                ad.getPlacementId() + ":RewardVideoAdAggregationLoader [showRewardVideoAd] onRewardVerify");
        if (listener != null) {
            listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
        }
    }


    @Override
    public void onComplete() {
        LogUtil.i("RewardVideoAd",
                ad.getPlacementId() + ":RewardVideoAdAggregationLoader [showRewardVideoAd] onVideoComplete");
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        LogUtil.e("RewardVideoAd", ad.getPlacementId()
                + ":RewardVideoAdAggregationLoader [showRewardVideoAd] onAdError, code is " + errorCode);
        // Unlike onClose, the RewardVideoLoader is not cancelled on a show error.
        AdReporterManager.getInstance()
                .getFullScreenReporter()
                .recordReward(aggregator.placement, (byte) 6, errorCode, ad);
        this.aggregator.reset(); // 展示失败，复位
        this.aggregator.clearCallbacks();
        if (listener != null) {
            listener.onError(errorCode, msg);
        }
    }

}
