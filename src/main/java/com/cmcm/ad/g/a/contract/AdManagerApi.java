package com.cmcm.ad.g.a.contract;

import android.app.Activity;

/**
 *
 * @ClassName: AdManagerApi
 */
public interface AdManagerApi {

    // Load reward video ad

    /**
     * 检查有没有可用的 广告缓存
     *
     * @param placementId 广告位 id
     */
    boolean checkCache(String placementId, boolean preloadOnly);

    /**
     * 尝试加载激励视频
     *
     * @param placementId 广告位标志
     * @param callback    加载回调 listener
     */
    void loadAd(String placementId, int sltRewardPriority, RewardAdCallback callback);

    /**
     * 预加载
     *
     * @param placementId 广告位标志
     * @param callback    预加载回调 listener
     */
    void preloadAd(String placementId, int sltRewardPriority, RewardAdCallback callback);


    // Show reward video ad

    void showAd(Activity context, RewardAdInfo ad, RewardAdListener listener);
}
