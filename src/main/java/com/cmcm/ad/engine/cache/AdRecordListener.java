package com.cmcm.ad.engine.cache;

import com.cmcm.ad.engine.cache.download.DownloadProgress;

/**
 * 广告下载状态监听器
 */
public interface AdRecordListener {

    /**
     * 下载进度回调
     */
    void onProgress(DownloadProgress downloadProgress);
}
