/*
 * Caches the media files behind an ad and reports to the caller once every file is local. preload
 * moves the work to a thread pool, and AdUrlCollector picks the URLs. One ItemLoader per URL asks
 * the cache manager for its download state and then starts, restarts or waits on a download. A
 * CountingCallback merges the per-URL results into one onLoaded after all succeed, or one onFailed
 * on the first failure. Finished files are recorded in the item's extras keyed by URL, and each
 * new .mp4 file triggers pruning of older videos in its folder.
 */
package com.cmcm.ad.data.core.impl;

import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.data.core.api.AdResultCallback;
import com.cmcm.ad.data.cache.FileCleaner;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.util.UrlUtils;
import com.cmcm.ad.data.dataProvider.adlogic.baidu.ThreadPools;
import com.cmcm.ad.engine.cache.AdCacheManager;
import com.cmcm.ad.engine.cache.AdRecordListener;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.engine.cache.download.DownloadState;
import com.cmcm.ad.ui.util.BackgroundThread;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AdPreloader implements AdResultCallback {
    @Override
    public void preload(final byte type, final AdItem item, final Callback2 callback, final boolean cached) {
        ThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                preloadInner(type, item, callback, cached);
            }
        });
    }

    private void preloadInner(final byte type, final AdItem item, final Callback2 callback, final boolean cached) {
        // A null item or a null callback ends silently, with no callback at all.
        if (item == null) {
            return;
        }
        if (item == null || callback == null) {
            return;
        }
        AdUrlCollector collector = new AdUrlCollector(item, cached);
        List<String> urls = collector.urls;
        // No URLs means nothing to cache, so success is reported right away.
        if (urls == null || urls.size() == 0) {
            callback.onLoaded(type, item);
            return;
        }
        // The counter starts at the full list size, empty entries included, so each empty entry is
        // counted as loaded here instead of getting a loader. Example: with urls ["a", ""] the
        // counter starts at 2, the empty entry drops it to 1, and the success for "a" brings it to
        // 0.
        CountingCallback delegate = new CountingCallback(callback, urls.size());
        for (int i = 0; i < urls.size(); ++i) {
            final String url = urls.get(i);
            if (!TextUtils.isEmpty(url)) {
                ItemLoader itemLoader = new ItemLoader();
                itemLoader.item = item;
                itemLoader.callback = delegate;
                itemLoader.url = url;
                itemLoader.type = type;
                itemLoader.start();
            } else {
                delegate.onLoaded(type, item);
            }
        }
    }

    final class CountingCallback implements Callback2 {
        private Callback2 callback = null;
        /**
         * Only successes decrement this, so after any failure the outer onLoaded is not reached.
         */
        private int remaining = 0;
        private boolean failed = false;

        public CountingCallback(Callback2 callback, int remaining) {
            this.callback = callback;
            this.remaining = remaining;
        }

        @Override
        public void onLoaded(byte type, AdItem ad) {
            // Once the count is zero, extra successes are ignored, so the outer onLoaded fires at
            // most once.
            if (remaining <= 0) {
                return;
            }

            --remaining;
            if (remaining == 0 && callback != null) {
                callback.onLoaded(type, ad);
            }
        }

        @Override
        public void onFailed(byte type, AdItem ad, int errorCode) {
            // Only the first failure is forwarded; failures reported later for other URLs are
            // dropped.
            if (failed) {
                return;
            }
            failed = true;
            if (callback != null) {
                callback.onFailed(type, ad, errorCode);
            }
        }
    }

    /**
     * Tracks one URL of one ad. It registers itself as a cache listener when the file is not ready
     * yet, and reports to the shared counting callback.
     */
    private final class ItemLoader implements AdRecordListener {
        AdItem item = null;  //广告数据item
        Callback2 callback = null;  // 使用外部传入的callback
        private byte type;
        private boolean done = false;
        String url = null;

        public void start() {
            // An empty URL counts as a success with an empty path.
            if (TextUtils.isEmpty(url)) {  //url为空的情况下的缓存不予处理
                onItemDone("");
                return;
            }

            DownloadProgress progress = AdCacheManager.getProgress(this.url);
            // Without a download state, start returns before registering a listener, and this URL
            // reports neither success nor failure.
            if (progress == null || progress.downloadState == null) {
                return;
            }

            DownloadState downloadState = progress.downloadState;
            // 已经有缓存文件
            if (downloadState.state == 3) {
                // The path is reported at once and no listener is registered.
                onItemDone(downloadState.path);
                return;
            }

            // 开始下载.
            if (downloadState.state == 0) {
                AdCacheManager.startDownload(item, url, UrlUtils.extractFileName(url));
            } else if (downloadState.state == 5 && downloadState.uri != null) {
                // 把错误缓存清理掉
                AdSdkCore.getInstance().getCacheManager().remove(url);
                // The failed cache entry is removed before the download starts again.
                AdCacheManager.startDownload(item, url, UrlUtils.extractFileName(url));

            } else if (downloadState.state == 7) {
                // In this state the URL is only flagged, and the loader then waits through its
                // listener.
                AdSdkCore.getInstance().getCacheManager().setFlag(url, true);
            }

            //注册下载状态变化的监听
            AdSdkCore.getInstance().getCacheManager().addListener(this);
        }

        public void onItemDone(String path) {
            // The local path goes into the item's extras under its URL before success is counted,
            // so each cached file can be found by its URL.
            item.putExtra(url, path);
            if (callback != null) {
                callback.onLoaded(type, item);
            }
        }

        @Override
        public synchronized void onProgress(DownloadProgress progress) {
            try {
                if (progress == null || progress.downloadState == null) {
                    return;
                }

                DownloadState downloadState = progress.downloadState;
                if (downloadState.state != 3 && downloadState.state != 5) {
                    return;
                }
                if (item == null || url == null) {
                    notifyFailed(2);
                    AdCacheManager.removeListener(this);
                    return;
                }

                // The decision uses the state re-read for this loader's own url, not the incoming
                // progress object.
                DownloadProgress tempProgress = AdCacheManager.getProgress(url);
                if (tempProgress == null) {
                    // If the state cannot be re-read, the listener stays registered and nothing is
                    // reported.
                    return;
                }

                DownloadState tempState = tempProgress.downloadState;
                if (tempState == null) {
                    return;
                }

                if (tempState.state == 3) {
                    String path = tempState.path;
                    if (TextUtils.isEmpty(path)) {
                        // A finished download without a path counts as failure 3.
                        notifyFailed(3);
                    } else {
                        onItemDone(path);

                        // 管理本地视频缓存
                        if (path.endsWith(".mp4")) {
                            // Pruning runs on a background thread, after success has already been
                            // reported.
                            BackgroundThread.postTask(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e("AdCacheUtils", " managerVideoLocalCache: path" + path);
                                    File[] files = null;
                                    if (!TextUtils.isEmpty(path) && path.endsWith(".mp4")) {
                                        File file = new File(path);
                                        if (file.exists()) {
                                            String parent = file.getParent();
                                            LogUtil.e("AdCacheUtils", " cacheDirPath:" + parent);
                                            File dir = new File(parent);
                                            if (dir.isDirectory()) {
                                                files = dir.listFiles(new FileFilter() {
                                                    @Override
                                                    public boolean accept(File candidate) {
                                                        return candidate.getName().endsWith(".mp4");
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    // Keeps the four newest .mp4 files in the folder. Example:
                                    // with six videos, sorting puts the newest first, and
                                    // subList(4, 6) passes the two oldest to deleteStaleFiles.
                                    if (files != null && files.length > 4) {
                                        List<File> list = null;
                                        if (files != null && files.length != 0) {
                                            list = Arrays.asList(files);
                                            // 最新的文件排在前面
                                            Collections.sort(list, new Comparator<File>() {
                                                @Override
                                                public int compare(File first, File second) {
                                                    // Arguments are swapped so that larger lastModified
                                                    // values, the newer files, sort first.
                                                    return Long.compare(second.lastModified(), first.lastModified());
                                                }
                                            });
                                        }
                                        if (list != null) {
                                            int size = list.size();
                                            if (size > 4) {
                                                FileCleaner.deleteStaleFiles(list.subList(4, size));
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Removed after any finished state, whether it ended in success or in error 3.
                    AdCacheManager.removeListener(this);  // 移除下载监听
                }

                if (tempState.state == 5) {
                    // A failed download is reported as error 4 and the listener is removed.
                    notifyFailed(4);  //通知广告item加载缓存失败
                    AdCacheManager.removeListener(this);
                }

            } catch (Exception ex) {
                // Any exception is reported as error 5, and the listener is removed so it does not
                // fire again.
                notifyFailed(5);
                AdCacheManager.removeListener(this);
                ex.printStackTrace();
            }

        }

        private void notifyFailed(int errorCode) {
            if (callback != null) {
                callback.onFailed(type, item, errorCode);
            }
        }


    }
}
