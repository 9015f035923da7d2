package com.cmcm.ad.report2;

/**
 * Implementations record that a slot's ad was shown; the detail variant also carries a result and
 * error code.
 */
public interface ImpressionReporter {
    /**
     * @param adslotId 广告位id
     * @param dataSource 广告数据来源
     */
    void recordImpression(String adslotId, byte dataSource, int sdkSlotId);

    void recordImpressionDetail(String adslotId, byte dataSource, int sdkSlotId, int result, int errorCode);
}
