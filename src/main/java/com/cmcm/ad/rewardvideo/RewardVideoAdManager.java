/*
 * Process-wide entry point for reward video ads that validates placement ids and routes each call
 * to one RewardVideoAdLoader per placement. getInstance builds the singleton lazily with the SDK
 * context. getLoader creates and caches loaders by placement id, so load, preload, check and show
 * for one id all act on the same loader and its aggregator state. Empty ids are rejected before
 * any loader exists.
 */
package com.cmcm.ad.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.g.a.contract.AdManagerApi;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.g.a.contract.RewardAdListener;
import com.cmcm.ad.g.a.contract.RewardLoader;

import java.util.HashMap;

public class RewardVideoAdManager implements AdManagerApi {

    private Context context;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RewardVideoAdManager instance;
    /**
     * Read and written only inside synchronized getLoader; entries are never removed, so each
     * placement keeps its loader for the life of the singleton.
     */
    private HashMap<String, RewardLoader> loaders = new HashMap<String, RewardLoader>();

    private RewardVideoAdManager(Context context) {
        this.context = context;
    }

    public static RewardVideoAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardVideoAdManager.class) {
                if (instance == null) {
                    // The context is taken from AdSdkCore's app info at the first call.
                    instance = new RewardVideoAdManager(AdSdkCore.getInstance().getAppInfo().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 检查固定的广告位下的是否有可以用的Ad
     *
     * @param placeId   广告位id
     * @param cacheOnly 是否只查询缓存
     */
    @Override
    public boolean checkCache(String placeId, boolean cacheOnly) {
        // An empty or null id returns false without creating a loader.
        if (TextUtils.isEmpty(placeId)) {
            LogUtil.e("RewardVideoAd", placeId + ":RewardVideoAdManager " +
                    "[isRewardVideoAdValid] placeId is empty ");
            return false;
        }
        RewardLoader rewardVideoAdLogic = getLoader(placeId);
        return rewardVideoAdLogic.isReady(cacheOnly);
    }

    /**
     * 拉取奖励视频的广告
     *
     * @param placeId  广告位id
     * @param priority 优先级别
     */
    @Override
    public void loadAd(String placeId, int priority, final RewardAdCallback callback) {
        // Error 10000 is shared by load, preload and show for an empty id, and the callback may be
        // null.
        if (TextUtils.isEmpty(placeId)) {
            if (callback != null) {
                callback.onError(10000, "place id is empty");
            }
            LogUtil.e("RewardVideoAd",
                    placeId + ":RewardVideoAdManager [fetchRewardVideoAd] placeId is empty ");
            return;
        }
        RewardLoader rewardVideoAdLogic = getLoader(placeId);
        rewardVideoAdLogic.loadAd(priority, callback);
    }

    /**
     * 预加载奖励视频的广告数据, 并缓存
     *
     * @param placeId  广告位id
     * @param priority 优先级别
     */
    @Override
    public void preloadAd(String placeId, int priority, final RewardAdCallback callback) {
        if (TextUtils.isEmpty(placeId)) {
            if (callback != null) {
                callback.onError(10000, "place id is empty");
            }
            LogUtil.e("RewardVideoAd",
                    placeId + ":RewardVideoAdManager [preloadFullScreenVideoAd] placeId is empty");
            return;
        }
        RewardLoader rewardVideoAdLogic = getLoader(placeId);
        rewardVideoAdLogic.preloadAd(priority, callback);
    }

    /**
     * synchronized makes the check-then-put atomic, so two threads asking for a new id get the
     * same loader.
     */
    private synchronized RewardLoader getLoader(String placeId) {
        RewardLoader rewardVideoAdLogic = loaders.get(placeId);
        if (rewardVideoAdLogic == null) {
            rewardVideoAdLogic = new RewardVideoAdLoader(context, placeId);
            loaders.put(placeId, rewardVideoAdLogic);
        }
        return rewardVideoAdLogic;
    }

    /**
     * 展示奖励视频广告
     *
     * @param activity 当前activity
     * @param ad       广告数据
     */
    @Override
    public void showAd(Activity activity, RewardAdInfo ad, final RewardAdListener listener) {
        if (ad == null) {
            LogUtil.e("RewardVideoAd", "RewardVideoAdManager " +
                    "[showRewardVideoAd] IRewardVideoAd is null ");
            if (null != listener) {
                listener.onError(10001,
                        "IRewardVideoAd is null");
            }
            return;
        }
        // The loader is picked by the ad's own placement id, so an ad always goes to the loader
        // for its id; that loader then rejects it with 10005 unless it is the loader's current ad
        // object.
        String placeId = ad.getPlacementId();
        if (TextUtils.isEmpty(placeId)) {
            LogUtil.e("RewardVideoAd", placeId + ":RewardVideoAdManager [showRewardVideoAd] placeId is empty ");
            if (listener != null) {
                listener.onError(10000, "place id is empty");
            }
            return;
        }
        RewardLoader rewardVideoAdLogic = getLoader(placeId);
        rewardVideoAdLogic.showAd(activity, ad, listener);
    }
}
