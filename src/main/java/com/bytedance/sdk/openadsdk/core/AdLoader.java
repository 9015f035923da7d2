/*
 * Declares the data layer behind ad loading. loadAds uploads a batch of items of type T and
 * reports an UploadResult, loadNativeAd answers through LoadCallback, and reportEvent answers
 * through ActionCallback. ServiceLocator binds T to AdEvent and hands the same instance to the
 * event batch manager.
 */
package com.bytedance.sdk.openadsdk.core;

import android.graphics.Bitmap;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.core.model.AdSession;
import com.bytedance.sdk.openadsdk.event.UploadResult;

import java.util.List;

import org.json.JSONObject;

/**
 * 广告加载器
 * 负责Ad数据请求和缓存
 *
 */
public interface AdLoader<T> {

    UploadResult loadAds(List<T> items);

    void loadNativeAd(AdSlot adSlot, AdSession adSession, int adCount, LoadCallback loadCallback);

    void reportEvent(JSONObject json, ActionCallback callback);

    boolean isEventValid(JSONObject json);

    void cacheImage(int code, String url, String extra, Bitmap bitmap);

    interface LoadCallback {
        void onError(int code, String message);

        void onSuccess(AdResponse adResponse);
    }

    interface ActionCallback {
        void onComplete();

        void onResult(AdNetworkClient.Response response);
    }

}
