package com.cmcm.ad.report2;

import com.cmcm.ad.g.a.contract.RewardAdInfo;

/**
 * Records a reward outcome for a placement, with the source type and result type.
 */
public interface RewardReporter {
    /**
     * @param placeId    广告位id
     * @param sourceType 广告数据来源
     */
    void recordReward(String placeId, byte sourceType, int resultType, RewardAdInfo info);
}
