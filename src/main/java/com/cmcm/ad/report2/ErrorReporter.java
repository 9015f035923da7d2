package com.cmcm.ad.report2;

/**
 * Reports a failure in a given scene for an ad slot, with a free-text message.
 */
public interface ErrorReporter {
    /**
     * @param adslotId 广告位id
     * @param sceneType 错误发生的场景
     * @param msg 错误信息描述
     */
    void recordError(String adslotId, int sceneType, String msg);
}
