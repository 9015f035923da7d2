package com.cmcm.ad.g.a.contract;

/**
 *
 * @ClassName: RewardAdCallback
 */
public interface RewardAdCallback {

    /**
     * Reports a failed load. Channels pass null to onCache, so use the ad from onLoad.
     */
    void onError(int code, String message);

    /**
     * 广告数据加载成功, 但还未缓存
     *
     * @param ad 加载得到的视频广告数据
     */
    void onLoad(RewardAdInfo ad);

    /**
     * 广告数据加载并缓存完毕
     *
     * @param ad 加载得到的视频广告数据
     */
    void onCache(RewardAdInfo ad);
}
