package com.cmcm.ad.engine.ad.view;

import com.cmcm.ad.engine.ad.AdItem;

/**
 * 广告操作监听器
 */
public interface AdOperatorListener {

    /**
     * 广告操作
     */
    void onOperate(int operator, AdItem adItem);
}
