/*
 * Forwards rewarded-video interaction events from the ad SDK to an optional RewardVideoCallback
 * and reports show, bar-click and completion events through GameListAdEvent, tagged with statsTag.
 * Each show while AppState is enabled also increments the TreasureManager reward ad counter. Both
 * fields are read when events fire, so they must be set beforehand.
 */
package com.melratec.game.ad.reward.callback;

import com.syrevan.com.zenvovik.AppState;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.ad.data.dataProvider.adlogic.report.GameListAdEvent;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.api.callback.RewardVideoCallback;

/**
 * 穿山甲激励视频广告的监听器
 */
public final class RewardAdListener implements TTRewardVideoAd.RewardAdInteractionListener {

    /**
     * 统计打点用的tag
     */
    public String statsTag;

    /**
     * 激励广告回调
     */
    public RewardVideoCallback callback;

    @Override
    public final void onAdShow() {
        if(null != callback) {
            callback.onAdShow();
        }
        // 礼包业务：统计激励广告的展示次数
        TreasureManager treasureManager = TreasureManager.getInstance();
        // Shows are counted only while AppState reports enabled.
        if (AppState.getInstance().isEnabled()) {
            treasureManager.rewardAdCount++;
            AppLog.debug("_gift_TreasureManager", "add show reward ad num");
        }
        GameListAdEvent.send((byte) 7, statsTag);
    }

    @Override
    public final void onAdVideoBarClick() {
        // Clicks are reported for stats only and are not forwarded to the callback.
        GameListAdEvent.send((byte) 9, statsTag);
    }

    @Override
    public final void onAdClose() {
        if(null != callback) {
            callback.onAdClose();
        }
    }

    @Override
    public final void onVideoComplete() {
        if(null != callback) {
            callback.onVideoComplete();
        }
        GameListAdEvent.send((byte) 8, statsTag);
    }

    /**
     * Reward verification is neither forwarded nor reported.
     */
    @Override
    public final void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {}
}
