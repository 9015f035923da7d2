/*
 * Receives the show-time events of one reward video ad; only onRewardVerify has a default body,
 * and that body ignores the reward result.
 */
package com.cmcm.ad.g.a.contract;

/**
 *
 * @ClassName: RewardAdListener 有效广告的动作返回接口
 */
public abstract class RewardAdListener {

    public abstract void onShow();

    public abstract void onClick();

    public abstract void onClose();

    public abstract void onComplete();

    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

    }

    public abstract void onError(int errorCode, String msg);

}
