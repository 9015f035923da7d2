package com.bytedance.sdk.openadsdk.core.model;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.ImageBean;

public final class ImageInfo {
    public String url;
    public int width;
    public int height;

    /**
     * Requires a non-empty url and positive width and height.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && width > 0 && height > 0;
    }

    /**
     * Returns null for null or invalid input. ImageBean takes height before width.
     */
    public static ImageBean toImageBean(ImageInfo info) {
        if (info == null || !info.isValid()) {
            return null;
        }
        return new ImageBean(info.height, info.width, info.url);
    }
}
