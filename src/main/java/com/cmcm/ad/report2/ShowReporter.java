package com.cmcm.ad.report2;

import com.cmcm.ad.engine.ad.AdItem;

/**
 * Show reporting: recordShow covers results and ad count, while recordShowFailure carries only an
 * error code.
 */
public interface ShowReporter {
    /**
     * @param placeId    广告位id
     * @param sourceType 广告数据来源
     */
    void recordShow(String placeId, int sourceType, int resultType, int errCode, AdItem abs, int adCount);

    /**
     * @param placeId    广告位id
     * @param sourceType 广告数据来源
     * @param errCode    错误状态码
     */
    void recordShowFailure(String placeId, int sourceType, int errCode, AdItem abs);
}
