package com.cmcm.ad.data.dataProvider.adlogic.adentity;

import android.text.TextUtils;

import com.cmcm.ad.data.vast.AdInfo;
import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;
import com.cmcm.ad.engine.cache.download.DownloadProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad of the ad server's answer (an element of "ads"). The fields keep the server's values;
 * the keys under "extension" are read through getExtString/getExtInt.
 */
public class AdDetails {
    /**
     * The server's app_show_type (1070, 50001, ...), which selects the display type.
     */
    public int style;
    public String iconUrl;
    public String description;
    public String title;
    public String buttonText;
    /**
     * The server's mt_type: 8 download, 64 web page, 256 browser, 512 deeplink, 1024 none.
     */
    public int actionType;
    public double rating;
    public String downloadUrl;
    public DownloadProgress downloadProgress;
    public int videoType;
    public String deepLink;
    public String wormhole;
    public String h5ResUrl;
    public int retryCount;
    public String creativeId;
    public String adImageUrl;
    public AdInfoProvider adInfo;
    public AdInfo vastInfo;
    /**
     * 1 installed, 0 not installed, as the resource check found it.
     */
    public int installed;
    /**
     * 0 not installed, 1 installed, 2 installed below minVersionCode.
     */
    public int installStatus;
    /**
     * A negative value means no minimum version.
     */
    public int minVersionCode = -1;

    private String placementId;
    private String packageName;
    private String landingUrl;
    private int resType;
    private int height;
    private String rawJson;
    private JSONObject extension = new JSONObject();
    private List<String> tags = new ArrayList<String>();
    private List<AdDetails> subAds = new ArrayList<AdDetails>();
    private final Map<String, Integer> extInts = new HashMap<String, Integer>();

    /**
     * Reads one element of "ads" for the position posId.
     */
    public static AdDetails fromJson(String posId, JSONObject json) {
        AdDetails details = new AdDetails();
        details.placementId = posId;
        details.rawJson = json.toString();
        details.style = json.optInt("app_show_type");
        details.iconUrl = json.optString("pic_url");
        details.description = json.optString("desc");
        details.title = json.optString("title");
        details.buttonText = json.optString("button_txt");
        details.actionType = json.optInt("mt_type");
        details.rating = json.optDouble("rating", 0);
        details.downloadUrl = json.optString("pkg_url");
        details.videoType = json.optInt("video_type");
        details.deepLink = json.optString("deeplink");
        details.retryCount = json.optInt("retry_count");
        details.creativeId = json.optString("creative_id");
        details.adImageUrl = json.optString("background");
        details.minVersionCode = json.optInt("versioncode", -1);
        details.packageName = json.optString("pkg");
        details.landingUrl = json.optString("land_url");
        details.resType = json.optInt("res_type");
        details.height = json.optInt("pic_height");
        JSONObject extension = json.optJSONObject("extension");
        if (extension != null) {
            details.extension = extension;
        }
        JSONArray pics = json.optJSONArray("ext_pics");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            details.tags.add(pics.optString(i));
        }
        JSONArray subs = json.optJSONArray("sub_ads");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            JSONObject sub = subs.optJSONObject(i);
            if (sub != null) {
                details.subAds.add(fromJson(posId, sub));
            }
        }
        return details;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return TextUtils.isEmpty(adImageUrl) ? iconUrl : adImageUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The position the ad was served for. */
    public String getPositionId() {
        return placementId;
    }

    /**
     * The ad's app package: PicksNativeAd hands it on as the item's placement id, which the click,
     * download and install code read as the package name.
     */
    public String getPlacementId() {
        return packageName;
    }

    /**
     * The download URL, which is also the key of the download progress.
     */
    public String getToken() {
        return downloadUrl;
    }

    /**
     * 1 deeplink, 3 skip click, 5 refresh, 6 preload.
     */
    public int getLoadStrategy() {
        return getExtInt("load_strategy");
    }

    /**
     * The server's res_type.
     */
    public int getAppShowType() {
        return resType;
    }

    public int getHeight() {
        return height;
    }

    public String getAdTitle() {
        return title;
    }

    public String getExtraJson() {
        return extension.toString();
    }

    public String getLandingUrl() {
        return TextUtils.isEmpty(landingUrl) ? getExtString("web_url") : landingUrl;
    }

    public String getClickUrl() {
        return getExtString("click_url");
    }

    public String getMarketUrl() {
        return getExtString("market_url");
    }

    public String getClickExtra() {
        return getExtString("click_extra");
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Integer getAdStatus() {
        return getExtInt("ad_status");
    }

    public String getGiftBoxRes() {
        return getExtString("gift_box_animation_res");
    }

    public List<AdDetails> getSubAds() {
        return subAds;
    }

    /**
     * A value put with putExtInt, else the extension's value, else 0.
     */
    public int getExtInt(String key) {
        Integer value = extInts.get(key);
        return value != null ? value : extension.optInt(key, 0);
    }

    public void putExtInt(String key, int value) {
        extInts.put(key, value);
    }

    public String getExtString(String key) {
        return extension.optString(key, "");
    }

    public boolean isLbs() {
        return "1".equals(getExtString("lbs"));
    }

    public boolean isNoCache() {
        return "1".equals(getExtString("no_cache"));
    }

    /**
     * A download ad whose app is installed is no longer available.
     */
    public boolean isAvailable() {
        return actionType != 8 || installStatus != 1;
    }

    public boolean isLandingPage() {
        return !TextUtils.isEmpty(landingUrl);
    }

    public boolean isSkipShowReport() {
        return "1".equals(getExtString("skip_show_report"));
    }

    public boolean isPreloadEnabled() {
        return "1".equals(getExtString("preload"));
    }

    public boolean isPreloadAllowed() {
        return !"0".equals(getExtString("preload_allowed"));
    }

    /**
     * Ads that download nothing are used directly, without a download progress.
     */
    public boolean isDirect() {
        return actionType != 8;
    }

    public boolean isAppInstalled() {
        return installStatus == 1 || installed == 1;
    }

    /**
     * A landing-page ad is ready once it has a page to show.
     */
    public boolean isReady() {
        return !TextUtils.isEmpty(getLandingUrl());
    }

    /**
     * The media URL to cache for a video ad, or "" when there is none.
     */
    public String shouldCache() {
        return getExtString("video_url");
    }
}
