package com.cmcm.ad.report2;

/**
 * Records a click on a displayed ad, with its result type and error code.
 */
public interface ClickReporter {
    /**
     * @param adslotId  广告位id
     * @param dataSource 广告数据来源
     */
    void recordClick(String adslotId, String displayId, byte dataSource, int resultType, int errCode, int sdkSlotId);
}
