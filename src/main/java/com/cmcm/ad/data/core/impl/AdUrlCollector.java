/*
 * Builds the list of URLs to cache for one ad, which AdPreloader then reads from urls. The
 * constructor picks one of three strategies from the ad's fields. A null item leaves the list
 * empty.
 */
package com.cmcm.ad.data.core.impl;

import android.text.TextUtils;

import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;

import java.util.ArrayList;
import java.util.List;

public final class AdUrlCollector {
    private AdItem item = null;
    private boolean cached = false;

    List<String> urls = new ArrayList<String>();

    public AdUrlCollector(AdItem item, boolean cached) {
        if (item == null) {
            return;
        }
        this.item = item;
        this.cached = cached;
        //是否是baidu广告组图
        if (isBaiduTpl40Or407()) {
            collectBaidu40Cpt();
        }
        //是否是cm广告组图
        else if (isTpl1092()) {
            collectCmVideoCpt();
        }
        //其他都使用默认的
        else {
            collectDefault();
        }
    }

    /**
     * 是否是baidu广告组图
     * @return
     */
    private boolean isBaiduTpl40Or407() {
        // Four impressions together with ad type 16 select the first strategy.
        return item != null && item.getImpressions() == 4
                && item.getAdType() == 16;
    }

    /**
     * 是否是cm广告组图
     * @return
     */
    private boolean isTpl1092() {
        return item != null && item.getStyle() == 1092;
    }

    /**
     * baidu广告图片的缓存实现逻辑
     */
    private void collectBaidu40Cpt() {
        if (item == null || !(item instanceof PicksNativeAd)) {
            return;
        }
        PicksNativeAd ad = (PicksNativeAd) item;
        // This path always asks for cached content with true, ignoring the cached field. The two
        // URLs are added only as a pair: if either is empty, nothing is added.
        final String url1 = ad.getCachedContent(true);
        final String icon = ad.getIconUrl();
        if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(icon)) {
            // 首图 和 icon 本地化
            urls.add(url1);
            urls.add(icon);
        }
    }

    /**
     * 纯组图缓存的实现逻辑
     */
    private void collectCmVideoCpt() {
        if (item == null || !(item instanceof PicksNativeAd)) {
            return;
        }

        PicksNativeAd ad = (PicksNativeAd) item;
        // The media URL and the cover URL are each added on their own when not empty, media first.
        final String mediaUrl = ad.adEntity.shouldCache();
        final String coverUrl = item.getCachedContent(cached);

        // 如果mediaUrl为空，使用封面图暂时占位
        if (!TextUtils.isEmpty(mediaUrl)) {
            urls.add(mediaUrl);
        }

        if (!TextUtils.isEmpty(coverUrl)) {
            urls.add(coverUrl);
        }
    }

    /**
     * 其他类型的缓存实现逻辑
     */
    private void collectDefault() {
        // Added even when null or empty; AdPreloader then counts such an entry as already loaded.
        urls.add(item.getCachedContent(cached));
    }
}
