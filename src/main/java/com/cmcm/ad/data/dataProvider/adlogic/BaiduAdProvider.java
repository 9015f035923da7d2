/*
 * Keeps a local cache of native ads from an external ad client and hands them to the coordinating
 * base class. setPlacement must run first: only its first call builds the loader and installs a
 * listener. loadAds serves from the cache when enough unexpired ads remain, and otherwise asks the
 * client for one more ad. The listener's callbacks merge results into adList, deduplicated by
 * title, report timing and outcome, then notify the base class. getAds removes what it returns, so
 * each cached ad is handed out once.
 */
package com.cmcm.ad.data.dataProvider.adlogic;

import android.text.TextUtils;
import android.util.Log;

import com.adsdk.client.NativeAdClient;
import com.adsdk.data.NativeAdData;
import com.adsdk.data.NativeAdError;
import com.adsdk.data.NativeAdListener;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.baidu.AdLog;
import com.cmcm.ad.data.dataProvider.adlogic.baidu.AdLoader;
import com.cmcm.ad.data.dataProvider.adlogic.device.AdLogger;
import com.cmcm.ad.data.dataProvider.adlogic.model.BaiduAd;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.BaseAdProvider;
import com.cmcm.ad.report.AdReporterManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BaiduAdProvider extends BaseAdProvider {

	/**
	 * Placement id from the first setPlacement call; load reports are sent only when both this and
	 * placeId are non-empty.
	 */
	private String adId;

	/**
	 * Created once; while it is null, setPlacement still builds it and loadAds does nothing past
	 * the cache check.
	 */
	private AdLoader baiduAd;

	/**
	 * Written by loadAds just before each load and read by both listener callbacks to compute the
	 * load delay.
	 */
	long startTime = 0L;

	/**
	 * Shared between the listener callbacks and loadAds/getAds; every access in this class holds
	 * the list's own lock.
	 */
	List<AdItem> adList = null;

	String placeId;

	// 当预取数据不足标准最小缓存数据时，执行预取
	private int threshold = 0;
	private int limit2 = 0;

	public BaiduAdProvider(String placeId, int threshold, int limit2) {
		this.placeId = placeId;
		this.threshold = threshold;
		this.limit2 = limit2;
		adList = new ArrayList<AdItem>();
	}

	@Override
	public void setPlacement(final String placementId) {
		if(null == baiduAd) {
			adId = placementId;
			baiduAd = new AdLoader();
			AdSdkCore.getInstance().getAppInfo().getContext();
			baiduAd.refreshConfig();

			NativeAdListener listener = new NativeAdListener() {
				@Override
				public void onAdLoaded(
						List<NativeAdData> resultList) {
					long endTime = System.currentTimeMillis();
					// startTime is set in loadAds() just before each load; the delay is cast to
					// int for the report.
					long delay = endTime - startTime;

					if(null != resultList && !resultList.isEmpty()) {
						// A result is skipped when any cached ad has the same title, so results
						// with titles "A" and "B" and a cache already holding "A" add only "B".
						synchronized (adList) {
							Iterator<NativeAdData> it = resultList.iterator();
							while(it.hasNext()) {
								NativeAdData t = it.next();
								if(null != t) {
									// an ad with the same title is already cached
									boolean exists = false;
									Iterator<AdItem> cachedIt = adList.iterator();
									while (cachedIt.hasNext()) {
										if (cachedIt.next().getTitle().equals(t.title)) {
											exists = true;
											break;
										}
									}
									if (exists) {
										continue;
									} else {
										BaiduAd bd = new BaiduAd(placeId,t, placementId);
										// Priority comes from the base class's getLimit, not from
										// the threshold or limit2 passed to the constructor.
										bd.setPriority(getLimit());
										bd.setPlacementId(placementId);
										adList.add(bd);
									}
								}
							}
							// 埋点 : 百度返回广告成功数
						}
						if (!TextUtils.isEmpty(placeId) && !TextUtils.isEmpty(adId)) {
							// Outcome codes sent with the report: 1 for a non-empty result, 501
							// for a null or empty one, and 500 plus the client's error code on
							// failure.
							AdReporterManager.getInstance().getRemoteLoadReporter().recordClick(placeId, adId, (byte) 3, (int)delay, 1, 0);
						}
					}else{
						if (!TextUtils.isEmpty(placeId) && !TextUtils.isEmpty(adId)) {
							AdReporterManager.getInstance().getRemoteLoadReporter().recordClick(placeId, adId, (byte) 3, (int)delay, 501, 0);
						}
					}

					// Called even when nothing new was added, so the base class learns that every
					// load has finished.
					BaiduAdProvider.this.notifyAdLoaded("bd");

				}
				@Override
				public void onAdFailed(NativeAdError bd) {
					long endTime = System.currentTimeMillis();
					long delay = endTime - startTime;
					if (!TextUtils.isEmpty(placeId) && !TextUtils.isEmpty(adId)) {
						AdReporterManager.getInstance().getRemoteLoadReporter().recordClick(placeId, adId, (byte) 3, (int)delay, 500, bd.code);
					}
					BaiduAdProvider.this.notifyAdError("bd", bd.code, bd.message);
				}

			};
			AdLog.info("init baidu ad..." + placementId);
			AdLog.info("init baiduad context:" + baiduAd.context);
			baiduAd.listener = listener;
			// Errors here are only logged; if the client was not created, loadAds() later calls
			// onAdFailed with code 12.
			try {
				// Order matters: context and listener are set on the client before init receives
				// the app key and placement id.
				baiduAd.nativeAd = new NativeAdClient();
				baiduAd.nativeAd.setContext(baiduAd.context);
				baiduAd.nativeAd.setListener(listener);
				baiduAd.nativeAd.init(AdSdkCore.getInstance().getSettingsSource().getAppKey(), placementId);
			} catch (Exception e) {
				AdLog.error("msg:" + Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void loadAds() {
		int size;
		synchronized (adList) {
			// Expired ads are dropped before counting, so stale entries never count toward the
			// threshold.
			removeUnavailable(adList);
			size = adList.size();
		}
		// A threshold of zero or below is raised to 1 for good, because the field itself is
		// rewritten.
		if (threshold <= 0) {
			threshold = 1;
		}
		// Strictly greater: with threshold 1, two cached ads are served from the cache, while one
		// ad triggers a new load.
		if (size > threshold) {
			// 可以从缓存中读取数据
			notifyAdLoaded("bd");
			return;
		}
		// Nothing is loaded until setPlacement has created the loader.
		if (null != baiduAd) {
			startTime = System.currentTimeMillis();
			AdLog.info("set baidu imgwidth...480");
			if (baiduAd.nativeAd != null) {
				baiduAd.nativeAd.setImgWidth();
			} else {
				AdLog.info("setBaiduImgWidth baidu ad obj = null");
			}
			AdLog.info("set baidu img height...253");
			if (baiduAd.nativeAd != null) {
				baiduAd.nativeAd.setImgHeight();
			} else {
				AdLog.info("setBaiduImgHeight baidu ad obj = null");
			}
			AdLog.info("set baidu withapp...true");
			if (baiduAd.nativeAd != null) {
				baiduAd.nativeAd.setWithApp();
			} else {
				AdLog.info("setBaiduWithApp baidu ad obj = null");
			}
			AdLog.info("set baidu with bigpic...:true");
			if (baiduAd.nativeAd != null) {
				baiduAd.nativeAd.setBigPic();
			} else {
				AdLog.info("setBaiduWidthBigPic baidu ad obj = null");
			}

			AdLog.info("load baidu ad...1");
			if (baiduAd.nativeAd != null) {
				// Requests a single ad; the return skips the fallback below.
				baiduAd.nativeAd.load(1);
				return;
			}
			// No client was created, so a synthetic error with code 12 goes through the normal
			// onAdFailed path, which reports code 500 and notifies the base class.
			if (baiduAd.listener != null) {
				AdLog.info("load baiduad failed...");
				baiduAd.listener.onAdFailed(new NativeAdError(12));
			}
			AdLog.info("loadBaiduAd baidu ad obj = null");

		}
	}

	@Override
	public List<AdItem> getAds(final int count) {
		List<AdItem> resultList = new ArrayList<AdItem>();
		synchronized (adList) {
			removeUnavailable(adList);
			int size = adList.size();
			// The size check comes after the add, so a count of 0 or below still returns the first
			// cached ad when the cache is not empty.
			for(int i = 0;i < size; i++) {
				AdItem adItem = adList.get(i);
				adItem.resetState();
				adItem.markClickTime();

				resultList.add(adItem);
				if (resultList.size() >= count) {
					break;
				}
			}
			// The handed-out ads leave the cache, so a later call cannot return them again.
			adList.removeAll(resultList);
		}
		return resultList;
	}

	@Override
	public List<AdItem> getCachedAds(final int count) {
		return null;
	}

	/**
	 * Expired items are collected first and removed afterward, because removing inside the
	 * for-each would throw ConcurrentModificationException; callers hold the list's lock.
	 */
	private static void removeUnavailable(final List<AdItem> adlist) {
		if(adlist == null || adlist.size() == 0) {
			return;
		}
		List<AdItem> removedList = new ArrayList<AdItem>();
		for (AdItem adItem : adlist) {
			if(adItem.isExpired()) {
				AdLogger.logError("baidu ad is unAvailble && removed, title is "+ adItem.getTitle());
				removedList.add(adItem);
			}
		}
		adlist.removeAll(removedList);
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

}
