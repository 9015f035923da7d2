/*
 * Mutable holder for one ad's fields, filled directly or from JSON through parseBase and turned
 * back into JSON by toJson. Equality and hashing use only adId and ext, so two items with those
 * equal match in sets and maps even when other fields differ. Defaults keep lists non-null and
 * adId set, and the download getters fall back to the same values DownloadConfig starts with when
 * no config is attached.
 */
package com.bytedance.sdk.openadsdk.core.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdItem {
    public int interactionType;
    public String targetUrl;
    /**
     * Starts as "0" so equals and hashCode work before parseBase runs.
     */
    public String adId = "0";
    public String source;
    public boolean screenshot;
    public ImageInfo icon;
    public List<ImageInfo> images = new ArrayList<>();
    public List<String> showUrls = new ArrayList<>();
    public List<String> clickUrls = new ArrayList<>();
    public String phoneNum;
    public String title;
    public String description;
    public String ext;
    public int imageMode;
    public String subtitle;
    public AppInfo appInfo;
    public DeepLink deepLink;
    public List<FilterWord> filterWords = new ArrayList<>();
    public int countDown;
    public long expirationTime;
    public AdInfo video;
    public DownloadConfig downloadConfig;
    public boolean playable;

    /**
     * With no DownloadConfig this returns 1, the same default as DownloadConfig.autoOpen.
     */
    public int getAutoOpen() {
        if (downloadConfig == null) {
            return 1;
        }
        return downloadConfig.autoOpen;
    }

    /**
     * With no DownloadConfig this returns 0, the same default as DownloadConfig.downloadMode.
     */
    public int getDownloadMode() {
        if (downloadConfig == null) {
            return 0;
        }
        return downloadConfig.downloadMode;
    }

    @Override
    public boolean equals(Object obj) {
        // adId must be non-null here and in hashCode, while ext may be null as it has no default.
        // parseBase overwrites adId with optString, which gives "" for a missing key.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AdItem item = (AdItem) obj;
        return adId.equals(item.adId) && TextUtils.equals(ext, item.ext);
    }

    @Override
    public int hashCode() {
        int result = adId.hashCode();
        result = 31 * result + (ext == null ? 0 : ext.hashCode());
        return result;
    }

    /**
     * An ad is valid only with at least one image, at least three when imageMode is 4, and every
     * image having a URL and positive size; for example, mode 4 with two valid images fails.
     */
    public boolean isImageAdValid() {
        if (images.isEmpty()) {
            return false;
        }
        if (imageMode == 4 && images.size() < 3) {
            return false;
        }
        for (ImageInfo info : images) {
            if (!info.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null object leaves every field unchanged; otherwise adId, source and a fresh AppInfo are
     * set, so any score or commentNum held before is reset to 0.
     */
    public void parseBase(JSONObject ad) {
        if (ad == null) {
            return;
        }
        this.adId = ad.optString("id");
        this.source = ad.optString("source");
        this.appInfo = new AppInfo();
        this.appInfo.packageName = ad.optString("pkg_name");
        this.appInfo.appName = ad.optString("name");
        this.appInfo.downloadUrl = ad.optString("download_url");
    }

    /**
     * Fields left null are not written, because put with a null value removes the key; icon needs
     * a non-empty URL, and images are written whether valid or not.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // Any exception inside is swallowed, so the object is returned with whatever keys were
        // added before the failure.
        try {
            obj.put("interaction_type", interactionType);
            obj.put("target_url", targetUrl);
            obj.put("ad_id", adId);
            obj.put("source", source);
            obj.put("screenshot", screenshot);
            if (icon != null && !TextUtils.isEmpty(icon.url)) {
                JSONObject ic = new JSONObject();
                ic.put("url", icon.url);
                ic.put("height", icon.height);
                ic.put("width", icon.width);
                obj.put("icon", ic);
            }
            if (images != null) {
                JSONArray imgArray = new JSONArray();
                for (ImageInfo info : images) {
                    JSONObject img = new JSONObject();
                    img.put("url", info.url);
                    img.put("height", info.height);
                    img.put("width", info.width);
                    imgArray.put(img);
                }
                obj.put("image", imgArray);
            }
            if (showUrls != null) {
                JSONArray showUrlArray = new JSONArray();
                for (String url : showUrls) {
                    showUrlArray.put(url);
                }
                obj.put("show_url", showUrlArray);
            }
            if (clickUrls != null) {
                JSONArray clickUrlArray = new JSONArray();
                for (String url : clickUrls) {
                    clickUrlArray.put(url);
                }
                obj.put("click_url", clickUrlArray);
            }
            obj.put("phone_num", phoneNum);
            obj.put("title", title);
            obj.put("description", description);
            obj.put("ext", ext);
            obj.put("image_mode", imageMode);
            if (appInfo != null) {
                JSONObject ai = new JSONObject();
                ai.put("app_name", appInfo.appName);
                ai.put("package_name", appInfo.packageName);
                ai.put("download_url", appInfo.downloadUrl);
                ai.put("score", appInfo.score);
                ai.put("comment_num", appInfo.commentNum);
                obj.put("app", ai);
            }
            if (deepLink != null) {
                JSONObject dl = new JSONObject();
                dl.put("deeplink_url", deepLink.deeplinkUrl);
                dl.put("fallback_url", deepLink.fallbackUrl);
                dl.put("fallback_type", deepLink.fallbackType);
                obj.put("deep_link", dl);
            }
            if (filterWords != null) {
                JSONArray fws = new JSONArray();
                for (FilterWord fw : filterWords) {
                    // Filter words missing an id or name are skipped, so the array can be shorter
                    // than filterWords.
                    if (fw.isValid()) {
                        JSONObject jw = new JSONObject();
                        jw.put("id", fw.filterId);
                        jw.put("name", fw.filterName);
                        jw.put("is_selected", fw.selected);
                        fws.put(jw);
                    }
                }
                obj.put("filter_words", fws);
            }
            obj.put("count_down", countDown);
            obj.put("expiration_time", expirationTime);
            if (video != null) {
                JSONObject av = new JSONObject();
                av.put("cover_height", video.coverHeight);
                av.put("cover_width", video.coverWidth);
                av.put("resolution", video.resolution);
                av.put("size", video.size);
                av.put("video_duration", video.videoDuration);
                av.put("cover_url", video.coverUrl);
                av.put("video_url", video.videoUrl);
                av.put("endcard", video.endcard);
                obj.put("video", av);
            }
            // download_conf is always written, using the getter defaults and 0 for
            // support_multiple when no config is attached.
            JSONObject dc = new JSONObject();
            dc.put("auto_open", getAutoOpen());
            dc.put("download_mode", getDownloadMode());
            dc.put("support_multiple", downloadConfig == null ? 0 : downloadConfig.supportMultiple);
            obj.put("download_conf", dc);
        } catch (Exception ignored) {
        }
        return obj;
    }
}
