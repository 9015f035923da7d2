/*
 * Stand-in for the Pangle (TT) ad SDK class of the same name: a plain replacement with only the
 * members the app calls. It serves one placeholder ad and bills nothing.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        if (manager == null) {
            manager = new TTAdManager(config);
        }
        return manager;
    }

    public static synchronized TTAdManager getAdManager() {
        return manager;
    }
}
