/*
 * Ties a downloader's lifecycle to the ad view: becoming visible resumes it, becoming hidden
 * pauses it, and attach and detach pass straight through. Each of these does nothing when the
 * helper has no downloader. On show it logs the impression with the ad type, notifies the listener
 * with the ad slot, and tracks the shown view when the item's screenshot flag is set.
 */
package com.bytedance.sdk.openadsdk.core;

import android.view.View;
import com.bytedance.sdk.openadsdk.AdDataHolder;
import com.bytedance.sdk.openadsdk.event.AdEventLogger;
import com.bytedance.sdk.openadsdk.tracker.AdViewTracker;

/**
 * 内部使用，处理广告展示事件并控制下载器状态
 */
public final class AdDownloadListener implements AdInteraction.Callback {

    final AdDownloadHelper helper;
    final AdDataHolder.AdEventListener listener;

    public AdDownloadListener(AdDownloadHelper helper, AdDataHolder.AdEventListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onVisibilityChanged(boolean show) {
        if (helper.downloader != null) {
            if (show) {
                helper.downloader.resume();
            } else {
                helper.downloader.pause();
            }
        }
    }

    @Override
    public final void onAttached() {
        if (helper.downloader != null) {
            helper.downloader.attach();
        }
    }


    @Override
    public final void onDetached() {
        if (helper.downloader != null) {
            helper.downloader.detach();
        }
    }

    @Override
    public final void onShow(View e) {
        // Logging runs before the listener check, so a show is recorded even when listener is
        // null.
        AdEventLogger.logShow(helper.adInfo, helper.adType);
        if (listener != null) {
            listener.onAdShow(helper.adSlot);
        }

        if (helper.adInfo.screenshot) {
            AdViewTracker.track(helper.adInfo, e);
        }
    }
}
