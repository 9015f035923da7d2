/*
 * Static facade that forwards each call to the AdCache returned by AdSdkCore's getCacheManager, so
 * callers need no cache instance of their own; AdSdkCore must be set up before any of these
 * helpers run.
 */
package com.cmcm.ad.engine.cache;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.cache.download.DownloadProgress;

/**
 * 广告缓存管理服务
 */
public final class AdCacheManager {
    /**
     * 获取下载进度
     */
    public static DownloadProgress getProgress(final String uri) {
        return AdSdkCore.getInstance().getCacheManager().getProgress( uri);
    }

    /**
     * 移除监听
     */
    public static void removeListener(AdRecordListener listener) {
        AdSdkCore.getInstance().getCacheManager().removeListener(listener);
    }

    /**
     * 开始下载
     */
    public static void startDownload(final AdItem adItem, final String url, final String fileName) {
        // Delegates to save, which receives the item, the source URL and the target file name.
        AdSdkCore.getInstance().getCacheManager().save(adItem, url, fileName);
    }

    /**
     * 绑定下载状态
     */
    public static void bindDownload(final DownloadProgress adRecordView, final String token, final AdItem adItem) {
        // Passes a null tag, so bindings made through this helper carry no tag.
        AdSdkCore.getInstance().getCacheManager().bind(adRecordView, token, adItem, null);
    }
}
