package com.bytedance.sdk.openadsdk.core.model;

/**
 * The video of an ad (AdItem.video): its file, cover image and end card. The field names follow
 * the keys AdItem writes ("video_url", "cover_url", ...).
 */
public final class AdInfo {
    public int coverHeight;
    public int coverWidth;
    public String resolution;
    public long size;
    public double videoDuration;
    public String coverUrl;
    public String videoUrl;
    public String endcard;
}
