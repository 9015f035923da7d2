package com.cmcm.ad.report2;

import com.cmcm.ad.g.a.contract.RewardAdInfo;

/**
 * Load reporting; RewardVideoAdLoader uses recordLoadFailure with result 1 and code 0 to log start
 * and show events.
 */
public interface LoadReporter {
    /**
     * @param placeId    广告位id
     * @param sourceType 广告数据来源
     */
    void recordLoad(String placeId, byte sourceType, byte resultType, int adCount, RewardAdInfo info);

    /**
     * @param placeId    广告位id
     * @param sourceType 广告数据来源
     * @param errCode    错误状态码
     */
    void recordLoadFailure(String placeId, byte sourceType, int errCode, RewardAdInfo info);
}
