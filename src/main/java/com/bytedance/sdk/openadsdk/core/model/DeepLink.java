/*
 * Deep link target and fallback, written by AdItem.toJson under deep_link.
 */
package com.bytedance.sdk.openadsdk.core.model;

public final class DeepLink {
    public String deeplinkUrl;
    public String fallbackUrl;
    public int fallbackType;
}
