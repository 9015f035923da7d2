package com.cmcm.ad.g.a.contract;

/**
 *
 * @ClassName: AdChannel
 */
public interface AdChannel {
    /**
     * 开始加载广告
     *
     * @param preloadOnly     等待预加载
     * @param sltRewardPriority 首选媒体配置
     */
    void loadAd(boolean preloadOnly, int sltRewardPriority, RewardAdCallback callback);

    /**
     * 获取渠道号
     */
    byte getType();

}
