/*
 * Stand-in for the Pangle (TT) ad SDK class of the same name: a plain replacement with only the
 * members the app calls. It serves one placeholder ad and bills nothing.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
