/*
 * Callbacks for a native ad: filling its views and reporting ad events.
 */
package com.cmcm.ad.nativead;

import android.view.View;

public interface NativeAdListener {

    /**
     * 广告业务层级填充view
     */
    void onBindView(View clickView, NativeAd ad);

    /**
     * 广告事件回调
     */
    void onAdEvent(NativeAd ad);


}
