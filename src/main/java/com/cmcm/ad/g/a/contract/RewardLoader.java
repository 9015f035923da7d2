package com.cmcm.ad.g.a.contract;

import android.app.Activity;

/**
 *
 * @ClassName: RewardLoader
 */
public interface RewardLoader {
    /**
     * 判断广告缓存信息是否可用
     *
     * @param preloadOnly 是否只取预加载缓存
     */
    boolean isReady(boolean preloadOnly);

    /**
     * 加载广告视频数据
     *
     * @param sltRewardPriority 首选媒体设置
     * @param callback          回调listener
     */
    void loadAd(final int sltRewardPriority, RewardAdCallback callback);

    /**
     * 预加载广告视频数据
     *
     * @param sltRewardPriority 首选媒体设置
     * @param callback          回调listener
     */
    void preloadAd(final int sltRewardPriority, RewardAdCallback callback);

    /**
     * 展示已加载的 {@code ad}
     */
    void showAd(Activity context, RewardAdInfo ad, RewardAdListener listener);
}
