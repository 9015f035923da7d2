/*
 * Holds one process-wide video ad session: the listener, ad item, config, cache and download task
 * for the ad being played, plus ready and rewarded flags. setCurrentRequest marks the session busy
 * by clearing isReady. reset drops every reference and restores the initial flags, with isReady
 * true and hasRewarded false.
 */
package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.cache.SessionCache;
import com.bytedance.sdk.openadsdk.config.AdConfig;
import com.bytedance.sdk.openadsdk.core.model.AdItem;
import com.bytedance.sdk.openadsdk.core.video.listener.VideoAdListener;
import com.bytedance.sdk.openadsdk.downloadnew.core.AppDownloader;

/**
 * 广告会话状态管理器
 *
 */
public final class AdSessionState {
    private static AdSessionState instance;
    public VideoAdListener currentRequest;
    public AdItem adModel;
    public AdConfig adConfig;
    public SessionCache sessionCache;
    public AppDownloader downloadTask;
    public boolean isReady = true;
    public boolean hasRewarded = false;

    private AdSessionState() {
    }

    public static AdSessionState getInstance() {
        if (instance == null) {
            instance = new AdSessionState();
        }

        return instance;
    }

    public final void setCurrentRequest(VideoAdListener request) {
        this.currentRequest = request;
        isReady = false;
    }

    public final void reset() {
        this.currentRequest = null;
        this.adModel = null;
        this.adConfig = null;
        this.sessionCache = null;
        this.downloadTask = null;
        this.hasRewarded = false;
        this.isReady = true;
    }
}
