/*
 * Image URL and size with a validity check, which gates conversion to the public TTImage type.
 */
package com.bytedance.sdk.openadsdk.core.model;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTImage;

public final class ImageInfo {
    public String url;
    public int width;
    public int height;

    /**
     * Requires a non-empty URL and strictly positive width and height, so a 0×0 image is invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && width > 0 && height > 0;
    }

    /**
     * Returns null for null or invalid input.
     */
    public static TTImage toImageBean(ImageInfo info) {
        if (info == null || !info.isValid()) {
            return null;
        }
        // TTImage takes width, height, then URL, in that order.
        return new TTImage(info.width, info.height, info.url);
    }
}
