/*
 * Bundles the context, ad slot, ad item and ad type that the click and display listeners read. It
 * creates an app downloader only for items whose interaction type is 4. parseAdType separately
 * maps an ad type string to a number.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import com.bytedance.sdk.openadsdk.AdDataHolder;
import com.bytedance.sdk.openadsdk.core.model.AdItem;
import com.bytedance.sdk.openadsdk.downloadnew.AppDownloaderFactory;
import com.bytedance.sdk.openadsdk.downloadnew.core.AppDownloader;

/**
 * 内部使用，提供广告类型、交互等助手类
 */
public final class AdDownloadHelper {

    public final Context context;
    public final AdDataHolder adSlot;
    public final AdItem adInfo;
    /**
     * Stays null unless the item's interaction type is 4, which is why AdDownloadListener checks
     * it for null before each use.
     */
    public AppDownloader downloader;

    public AdDownloadHelper(Context context, AdDataHolder adSlot, AdItem item, String adType) {
        this.adSlot = adSlot;
        this.adInfo = item;
        this.context = context;
        this.adType = adType;
        // 交互类型 4 需要下载器
        if (item.interactionType == 4) {
            downloader = AppDownloaderFactory.create(context, item, adType);
        }
    }

    /**
     * Unknown strings fall back to 1, the same value as embeded_ad, while draw_ad gives 6, for
     * example; a null type throws NullPointerException from the string switch.
     */
    public static int parseAdType(String type) {
        int nativeType;
        switch (type) {
            case "embeded_ad":
                nativeType = 1;
                break;
            case "draw_ad":
                nativeType = 6;
                break;
            case "banner_ad":
                nativeType = 2;
                break;
            case "interaction":
                nativeType = 3;
                break;

            default:
                nativeType = 1;
                break;
        }
        return nativeType;
    }


    /**
     * Field initializers run before the constructor body, so the constructor's adType argument
     * always replaces this value.
     */
    public String adType = "embeded_ad";
}
