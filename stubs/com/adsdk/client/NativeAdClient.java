/*
 * Stand-in for the native-ad adapter SDK class of the same name (wrapper over the Baidu and GDT
 * native ad SDKs): a plain replacement with only the members the app calls. It serves one
 * placeholder ad and bills nothing.
 */
package com.adsdk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adsdk.callback.AdListener;
import com.adsdk.data.NativeAdData;
import com.adsdk.data.NativeAdError;
import com.adsdk.data.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads placeholder ads for one placement and answers on the main thread; a load before init
 * fails with code 3.
 */
public class NativeAdClient {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected Context context;
    protected AdListener listener;
    protected String appId;
    protected String placementId;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void init(String appId, String placementId) {
        this.appId = appId;
        this.placementId = placementId;
    }

    public void setImgWidth() {
    }

    public void setImgHeight() {
    }

    public void setWithApp() {
    }

    public void setBigPic() {
    }

    public void setBrowserType() {
    }

    public void setMultiProcess() {
    }

    public void load(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    fail(3);
                    return;
                }
                deliver(Math.max(1, count));
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected void fail(int code) {
        listener.onError(new NativeAdError(code));
    }

    protected void deliver(int count) {
        List<NativeAdData> list = new ArrayList<NativeAdData>();
        for (int i = 0; i < count; i++) {
            list.add(new NativeAdData("bd", placementId + "_" + i));
        }
        ((NativeAdListener) listener).onAdLoaded(list);
    }
}
