/*
 * Reporting contract for an ad's lifecycle: load results and errors keyed by id and token,
 * impressions and clicks reported either from the item alone or with an explicit tracking URL, and
 * shows carrying a callback, API and retry count.
 */
package com.cmcm.ad.engine.ad.report;

import com.cmcm.ad.engine.ad.AdItem;

/**
 * 广告上报
 */
public interface AdReporter {

    /**
     * 加载动作上报
     */
    void reportLoad(String id, String token, String node, int retry, int ret);

    /**
     * 请求动作上报
     */
    void reportError(String adId, String token, String args, int reason);

    /**
     * 一次展示时长上报
     */
    void reportImpression(String adId, AdItem adItem);

    /**
     * 一次展示时长上报
     */
    void reportImpressionWithUrl(String adId, AdItem adItem, String trackingUrl);

    /**
     * 曝光上报
     */
    void reportShow(AdItem adItem, String callback, String api, int retry);

    /**
     * 点击动作上报
     */
    void reportClick(String callback, AdItem adItem);

    /**
     * 一次点击上报
     */
    void reportClickWithUrl(String adId, AdItem adItem, String trackingUrl);

    /**
     * Untyped hook taking and returning arbitrary objects; its meaning is set by the
     * implementation.
     */
    Object invoke(Object... args);
}
