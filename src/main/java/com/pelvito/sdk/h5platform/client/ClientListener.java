/*
 * Host-side interface for activity lifecycle forwarding, ad loading, ad checks and ad display
 * keyed by app id, and share requests; PelviToWebViewActivity forwards resume, pause and destroy
 * to it.
 */
package com.pelvito.sdk.h5platform.client;

import com.pelvito.sdk.jsapi.GameLifecycleListener;
import com.pelvito.sdk.jsapi.ValueListener;

/**
 * Description : client activity lifecycle and ad listener
 */
public interface ClientListener {
    void onDestroy();

    void onResume();

    void onPause();

    void loadAd(String appId, String adType, ValueListener callback);

    boolean hasAd(String appId, String key);

    void showAd(String appId, String key, GameLifecycleListener lifecycleListener);

    void onShareRequest(String initiator);
}
