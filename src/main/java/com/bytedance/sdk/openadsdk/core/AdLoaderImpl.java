/*
 * Serves the public ad-loading calls for one Context, using the shared repository from
 * ServiceLocator. Feed ads are requested five at a time, and each returned item that passes
 * isImageAdValid becomes a FeedAdImpl. Video items may also start a background preload of their
 * video through VideoPreloader when FreqConfig enables both the ad type and its preloading. Reward
 * video requests save the slot in RewardVideoCache and then hand loading to
 * RewardVideoLoadManager. Both paths validate the AdSlot first.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdNative;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FeedAd;
import com.bytedance.sdk.openadsdk.core.model.AdItem;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.core.settings.FreqConfig;
import com.bytedance.sdk.openadsdk.core.video.reward.RewardVideoCache;
import com.bytedance.sdk.openadsdk.core.video.reward.RewardVideoLoadManager;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.ParamChecker;
import com.bytedance.sdk.openadsdk.utils.ToolUtils;
import com.bytedance.sdk.openadsdk.utils.UrlKeyUtils;
import com.bytedance.sdk.openadsdk.videocache.VideoCacheClient;
import com.bytedance.sdk.openadsdk.videocache.VideoCacheServer;
import com.bytedance.sdk.openadsdk.videocache.preload.VideoPreloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 采用AdLoader标准方式
 *
 */
final class AdLoaderImpl implements AdNative {

    final Context context;
    private final AdLoader adRepository;

    AdLoaderImpl(Context context2) {
        this.adRepository = ServiceLocator.getAdRepository();
        this.context = context2;
    }

    /**
     * Requires a positive image width and height and a nativeAdType left at 0. Both load methods
     * call this before any request.
     */
    private static void validateAdSlot(AdSlot adSlot) {
        ParamChecker.check(adSlot.imageWidth > 0, "必须设置图片素材尺寸");
        ParamChecker.check(adSlot.imageHeight > 0, "必须设置图片素材尺寸");
        ParamChecker.check(adSlot.nativeAdType == 0, "请求非原生广告的类型，请勿调用setNativeAdType()方法");
    }

    @Override
    public final void loadFeedAd(AdSlot adSlot, AdNative.FeedAdListener listener) {
        validateAdSlot(adSlot);

        // No session is passed and the count is fixed at 5. Results and failures both arrive
        // through this callback.
        this.adRepository.loadNativeAd(adSlot, null, 5, new AdLoader.LoadCallback() {

            @Override
            public final void onSuccess(AdResponse adResponse) {

                // A null or empty ad list is reported as error -3, while a list whose items all
                // fail isImageAdValid is reported as -4.
                if (adResponse.ads != null && !adResponse.ads.isEmpty()) {
                    List<AdItem> ads = adResponse.ads;
                    List<FeedAd> feedAds = new ArrayList<FeedAd>(ads.size());

                    // The feed-ad check comes before the preload block, so a continue inside that
                    // block only skips preloading and never drops an ad already added. A video
                    // item is preloaded even when it is not added to the feed list.
                    for (AdItem adItem : ads) {
                        // 有可展示的图片广告元素
                        if (adItem.isImageAdValid()) {
                            feedAds.add(new FeedAdImpl(context, adItem));
                        }

                        // 视频广告按配置预加载视频
                        if (adItem.imageMode == 5 && adItem.video != null && adItem.video.videoUrl != null) {
                            int adType = ToolUtils.getAdType(adItem.ext);
                            // The returned instance is unused: FreqConfig's checks are static, and
                            // this call only ensures the shared instance exists.
                            ServiceLocator.getSettingsManager();
                            if (FreqConfig.isSlotEnabled(String.valueOf(adType))) {
                                ServiceLocator.getSettingsManager();
                                if (FreqConfig.isVideoPreloadEnabled(String.valueOf(adType))) {
                                    VideoPreloader preloader = VideoPreloader.getInstance(GlobalInfo.getInstance().getContext());
                                    String url = adItem.video.videoUrl;
                                    if (preloader.cacheServer == null || preloader.executor == null || url == null)
                                        continue;
                                    VideoCacheServer cacheManager = preloader.cacheServer;
                                    File diskCache = cacheManager.getCacheFile(url);

                                    // Preload is skipped only when more than 204800 bytes are
                                    // already on disk; a cached file of exactly 204800 bytes is
                                    // still preloaded.
                                    if (diskCache.exists() && diskCache.length() > 204800) {
                                        Logger.info("PreLoader", "no need preload, file size: " + diskCache.length() + ", need preload size: 204800");
                                        continue;
                                    }

                                    // runningKeys holds the keys of URLs whose preload was
                                    // started. While a key is present, another item with the same
                                    // URL starts no new task.
                                    if (preloader.runningKeys.contains(UrlKeyUtils.generateKey(url))) {
                                        Logger.info("PreLoader", "no need preload, the url is running");
                                        continue;
                                    }
                                    VideoPreloader.PreloadCompleteListener videoListener = new VideoPreloader.PreloadCompleteListener(preloader);
                                    // Registering the completion listener is best effort: both
                                    // failure paths only log, and the preload task below still
                                    // starts.
                                    try {
                                        VideoCacheClient proxyCacheServerClient = cacheManager.getClient(url);
                                        proxyCacheServerClient.listeners.put(UrlKeyUtils.generateKey(proxyCacheServerClient.url), videoListener);
                                        try {
                                            proxyCacheServerClient.registerPreloadCompleteListeners(true);
                                        } catch (Exception e) {
                                            Logger.debug("HttpProxyCacheServerClients", "registerPreLoadCompleteListeners throw ", e);
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                        Logger.error("HttpProxyCacheServer", "registerPreLoadListener throws ProxyCacheException " + throwable.getMessage());
                                    }
                                    // The key is added before the task is queued, so later items
                                    // in this loop already see it.
                                    preloader.runningKeys.add(UrlKeyUtils.generateKey(url));
                                    Logger.error("PreLoader", "----视频预加载---start preload ......");
                                    preloader.executor.execute(new VideoPreloader.PreloadTask(preloader.cacheServer, url));
                                }
                            }
                        }
                    }

                    // Partial success still counts: one valid ad among five is delivered through
                    // onFeedAdLoad.
                    if (!feedAds.isEmpty()) {
                        listener.onFeedAdLoad(feedAds);
                    } else {
                        listener.onError(-4, ErrorMessages.getMessage(-4));
                    }
                } else {
                    listener.onError(-3, ErrorMessages.getMessage(-3));
                }
            }

            @Override
            public final void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    @Override
    public final void loadRewardVideoAd(final AdSlot adSlot, final AdNative.RewardVideoAdListener listener) {
        validateAdSlot(adSlot);
        RewardVideoLoadManager rewardLoader = RewardVideoLoadManager.getInstance(context);

        Logger.debug("RewardVideoLoadManager", "load reward vide: " + adSlot);

        // The slot is stored in the cache before the load begins, and the cache instance is
        // obtained with the loader's own context.
        RewardVideoCache task = RewardVideoCache.getInstance(rewardLoader.context);
        task.saveSlot(adSlot);
        rewardLoader.load(adSlot, false, listener);
    }
}
