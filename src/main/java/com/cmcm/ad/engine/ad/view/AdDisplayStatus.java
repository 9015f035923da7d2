/*
 * Reports an ad view's display status code plus its visible and playing flags.
 */
package com.cmcm.ad.engine.ad.view;

/**
 * 广告显示状态
 */
public interface AdDisplayStatus {

    /**
     * 获取广告显示状态
     */
    int getStatus();

    boolean isVisible();

    boolean isPlaying();

}
