package com.cmcm.ad.g.a.contract;

/**
 *
 * @ClassName: RewardAdInfo
 */
public interface RewardAdInfo {

    /**
     * 获取广告位标志
     */
    String getPlacementId();

    /**
     * 获取加载此广告数据所用的 id
     */
    String getSourceTag();

    /**
     * 获取首选媒体配置
     */
    int getSourceType();


    /**
     * 广告位是否曾经展示
     */
    boolean isShown();

    /**
     * 广告位是否曾被点击
     */
    boolean isClicked();

    /**
     * 判断广告可不可用
     */
    boolean isAvailable(boolean preloadOnly);

    /**
     * 获取广告的优先级
     */
    int getAdType();

    /**
     * 获取广告权重
     */
    int getWeight();

    /**
     * 获取广告的渠道名，供上报
     */
    String getSdkName();

    /**
     * 获取广告的渠道号
     */
    byte getChannelCode();

}
