/*
 * Pairs an ad with a key; both are fixed at construction.
 */
package com.bytedance.sdk.openadsdk.core.model;

public final class AdWithKey {
    private final AdItem ad;
    private final String key;

    public AdWithKey(AdItem item, String key) {
        this.ad = item;
        this.key = key;
    }
}
