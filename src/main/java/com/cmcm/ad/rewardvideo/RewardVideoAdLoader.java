/*
 * Per-placement reward video controller over a RewardVideoAggregator, whose flags, callback slots
 * and current ad it reads and sets. Load and preload share loadRewardVideo. That method stores the
 * caller's callback in the matching slot, answers from an already available ad when it can, and
 * otherwise queues one AdLoadTask on the cached thread pool. Showing checks the activity, the
 * shown flag, that the ad is the aggregator's current ad object, and that the ad is available. It
 * then routes display events through an AggregatorShowCallback.
 */
package com.cmcm.ad.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.task.ThreadPools;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.g.a.contract.RewardAdListener;
import com.cmcm.ad.g.a.contract.RewardLoader;
import com.cmcm.ad.reward.load.RewardVideoLoader;
import com.cmcm.ad.reward.load.AdLoadTask;
import com.cmcm.ad.g.a.loader.RewardVideoAggregator;
import com.cmcm.ad.g.a.loader.AggregatorLoadCallback;
import com.cmcm.ad.g.a.loader.AggregatorShowCallback;
import com.cmcm.ad.g.a.reward.RewardAdBase;
import com.cmcm.ad.utils.NetworkUtils;

public final class RewardVideoAdLoader implements RewardLoader {
	Context context;
	private String placeId;
	private RewardVideoAggregator aggregationLoader;

	public RewardVideoAdLoader(Context context, String placeId) {
		this.context = context;
		this.placeId = placeId;
		aggregationLoader = new RewardVideoAggregator(context, placeId);
	}

	@Override
	public boolean isReady(boolean cacheOnly) {
		return aggregationLoader.isAvailable(cacheOnly);
	}

	@Override
	public void loadAd(int priority, final RewardAdCallback callback) {
		loadRewardVideo(false, priority, callback);
	}

	@Override
	public void preloadAd(int priority, final RewardAdCallback callback) {
		// rewarded is set by a plain load and closed by a preload, so a preload is refused with
		// 10003 or 10004 while either flag stays set.
		if (aggregationLoader.rewarded) {
			LogUtil.e("RewardVideoAd", placeId +
					":RewardVideoAdLogic [preloadRewardVideoAd] already in fetch reward video ad");
			if (callback != null) {
				callback.onError(10003,
						"already in fetch reward video ad");
			}
			return;
		}
		if (aggregationLoader.closed) {
			LogUtil.e("RewardVideoAd", placeId +
					":RewardVideoAdLogic [preloadRewardVideoAd] already in preload reward video ad");
			if (callback != null) {
				callback.onError(10004,
						"already in preload reward video ad");
			}
			return;
		}
		loadRewardVideo(true, priority, callback);
	}

	@Override
	public void showAd(Activity activity, final RewardAdInfo ad, final RewardAdListener listener) {
		// The proxy below forwards each event only to a non-null listener, and its onClose also
		// starts a preload.
		RewardVideoAggregator mgr = aggregationLoader;
		// 由于需要做某些操作，因此先代理一下
		RewardAdListener proxy = new RewardAdListener() {

			@Override
			public void onShow() {
				if (listener != null) {
					listener.onShow();
				}
			}

			@Override
			public void onClick() {
				if (listener != null) {
					listener.onClick();
				}
			}

			@Override
			public void onClose() {
				if (listener != null) {
					listener.onClose();
				}
				// That preload passes the ad's source type as priority and a null callback, so a
				// refusal with 10003 or 10004 goes unseen.
				if (NetworkUtils.isWifiReady(context)) {
					preloadAd(ad.getSourceType(), null);
				}
			}

			@Override
			public void onComplete() {
				if (listener != null) {
					listener.onComplete();
				}
			}

			@Override
			public void onRewardVerify(boolean verified, int amount, String name) {
				if (listener != null) {
					listener.onRewardVerify(verified, amount, name);
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				if (listener != null) {
					listener.onError(errorCode, errorMsg);
				}
			}
		};
		if (activity == null || activity.isFinishing()) {
			LogUtil.e("RewardVideoAd", ad.getPlacementId() +
					":RewardVideoAdManager [showRewardVideoAd] activity is null or isFinishing ");
			// Refused shows are reported with result type 6 and their error code, and a show that
			// proceeds is reported with type 1 and code 0.
			AdReporterManager.getInstance().getFullScreenReporter().recordReward(mgr.placement,
					(byte) 6, 10007, null);
			proxy.onError(10007, "activity is null or isFinishing");
			return;
		}
		// This refusal is only logged and passed to the listener, not reported.
		if (mgr.shown) {
			LogUtil.i("RewardVideoAd", mgr.placement + ":RewardVideoAdAggregationLoader " +
					"[showRewardVideoAd] reward ad is showing, please wait");
			proxy.onError(10011, "current reward video ad is showing");
			return;
		}
		// This is a reference comparison: any RewardAdInfo other than the aggregator's current ad
		// object fails with 10005.
		if (ad != mgr.ad) {
			LogUtil.e("RewardVideoAd",
					ad.getPlacementId() + ":RewardVideoAdAggregationLoader [showRewardVideoAd] parameter error");
			AdReporterManager.getInstance().getFullScreenReporter().recordReward(mgr.placement,
					(byte) 6, 10005, null);
			proxy.onError(10005, "parameter error");
			return;
		}
		if (!mgr.isAvailable(false)) {
			LogUtil.e("RewardVideoAd",
					ad.getPlacementId() + ":RewardVideoAdAggregationLoader [showRewardVideoAd] reward video ad data not ready");
			AdReporterManager.getInstance().getFullScreenReporter().recordReward(mgr.placement,
					(byte) 6, 10006, null);
			proxy.onError(10006, "video ad data not load");
			return;
		}
		final RewardAdBase rewardAd = (RewardAdBase) ad;
		rewardAd.onLoaded();
		// The listener is installed before show, so events fired during show already reach the
		// aggregator callback and then the proxy.
		rewardAd.setListener(new AggregatorShowCallback(mgr, ad, rewardAd, proxy));
		AdReporterManager.getInstance().getFullScreenReporter().recordReward(mgr.placement,
				(byte) 1, 0, ad);
		rewardAd.show(activity);
	}

	private void loadRewardVideo(boolean preloadFlag, int priority, final RewardAdCallback callback) {
		RewardVideoAggregator mgr = aggregationLoader;
		// 由于需要做某些操作，因此先代理一下
		RewardAdCallback proxy = new RewardAdCallback() {

			@Override
			public void onError(int errorCode, String errorMsg) {
				if (callback != null) {
					callback.onError(errorCode, errorMsg);
				}
			}

			@Override
			public void onLoad(RewardAdInfo rewardAdInfo) {
				if (callback != null) {
					callback.onLoad(rewardAdInfo);
				}
			}

			@Override
			public void onCache(RewardAdInfo rewardAdInfo) {
				if (callback != null) {
					callback.onCache(rewardAdInfo);
				}
			}
		};
		RewardVideoLoader cacheManager = mgr.cacheManager;
		// The ad list is rebuilt before the test, so a placement without configured channels fails
		// with 10009 on every call.
		cacheManager.reloadAds();
		if (cacheManager.ads.isEmpty()) {
			proxy.onError(10009, "place id not in tian ma config");
			return;
		}
		if (mgr.shown) {
			LogUtil.i("RewardVideoAd", mgr.placement + ":RewardVideoAdAggregationLoader " +
					"[loadRewardVideoAd] reward ad is showing, please wait");
			proxy.onError(10011, "current reward video ad is showing");
			return;
		}
		// Preload uses closed and preloadCallback, and load uses rewarded and loadCallback; a
		// repeat call of the same mode overwrites the stored callback.
		if (preloadFlag) {
			mgr.closed = true;
			mgr.preloadCallback = proxy;
		} else {
			mgr.rewarded = true;
			mgr.loadCallback = proxy;
		}

		// A cache-available ad gets onLoad and onCache. An ad available only otherwise gets onLoad
		// if loaded is set; if loaded is not set, the aggregator is reset and the code falls
		// through to start a load.
		if (mgr.isAvailable(true)) {
			LogUtil.i("RewardVideoAd", mgr.placement +
					":RewardVideoAdAggregationLoader [loadRewardVideoAd] getAdCache success from cache");
			mgr.dispatchLoaded(mgr.ad, preloadFlag);
			mgr.dispatchCached(mgr.ad, preloadFlag);
			return;
		}

		if (mgr.isAvailable(false)) {
			if (mgr.loaded) {
				LogUtil.i("RewardVideoAd", mgr.placement +
						":RewardVideoAdAggregationLoader [loadRewardVideoAd] getAdData success from cache");
				mgr.dispatchLoaded(mgr.ad, preloadFlag);
				return;
			}
			mgr.reset();
		}

		// With loaded already set, no task is queued and the call ends having only stored its
		// callback; setting it first keeps a later call from queueing a second task.
		if (!mgr.loaded) {
			mgr.loaded = true;
			LogUtil.i("RewardVideoAd", mgr.placement +
					":RewardVideoAdAggregationLoader [loadRewardVideoAd] start, isPreload " + preloadFlag);
			// The load start is reported through recordLoadFailure with source 1 and code 0.
			AdReporterManager.getInstance().getAdViewReporter().recordLoadFailure(mgr.placement,
					(byte) 1, 0, null);
			RewardVideoLoader loader = mgr.cacheManager;
			AggregatorLoadCallback loadListener = new AggregatorLoadCallback(mgr, preloadFlag);
			loader.reloadAds();
			ThreadPools.getCachedThreadPool().execute(new AdLoadTask(loader, preloadFlag, priority, loadListener));
		}
	}

}
