/*
 * Like AdClickListener, but reports a view click that carries the clicked View together with the
 * helper's ad slot to the caller's event listener.
 */
package com.bytedance.sdk.openadsdk.core;

import android.view.View;
import com.bytedance.sdk.openadsdk.AdDataHolder;
import com.bytedance.sdk.openadsdk.core.click.ClickListenerHolder;

/**
 * 内部使用，监听广告View的点击事件
 */
public final class AdViewClickListener implements ClickListenerHolder.ClickListener {

    final AdDownloadHelper helper;
    final AdDataHolder.AdEventListener listener;

    public AdViewClickListener(AdDownloadHelper helper, AdDataHolder.AdEventListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // With no listener the click is dropped.
        if (listener != null) {
            listener.onAdViewClicked(view,helper.adSlot);
        }
    }
}
