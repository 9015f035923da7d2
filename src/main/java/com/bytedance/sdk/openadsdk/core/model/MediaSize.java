/*
 * Plain holder for a media item's dimensions, bitrate and URL.
 */
package com.bytedance.sdk.openadsdk.core.model;

public final class MediaSize {
    public int width;
    public int height;
    public int bitrate;
    public String url;
}
