package com.cmcm.ad.data.model;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;
import com.cmcm.ad.engine.cache.download.DownloadProgress;

import org.json.JSONObject;

import java.util.List;

/**
 * One ad as the ad server or a market page sends it, kept as its raw JSON with the fields the
 * download and market code read. The engine getters keep the meanings the ad code gives them:
 * getId is the app title, getPlacementId the package name, getToken the download URL,
 * getTrackingUrl the icon URL, getClicks the res type, getDuration the sug type, getCost is_ad
 * and isClickable the hot flag.
 */
public abstract class BaseAdEntity<T extends BaseAdEntity<T>> implements AdItem {

    /**
     * 1 = an app to download (CPI).
     */
    public int adType;
    /**
     * 1 installed, 0 not installed.
     */
    public int installed;
    public String fbPos;
    public int xPosition = -1;
    public String landingPageUrl;

    /**
     * The raw ad JSON; parseExtras may add keys to it through setAdJson.
     */
    protected String ad;

    private String adId;
    private String title;
    private String desc;
    private String pkgName;
    private String downloadUrl;
    private String iconUrl;
    private String name;
    private String fileKey;
    private String appSize;
    private String deeplink;
    private int priority;
    private int resType;
    private int sugType;
    private int showType;
    private int isAd;
    private int materialType;
    private boolean hot;
    private DownloadProgress downloadProgress;

    /**
     * Reads the fields of one ad object and keeps the object as the raw JSON.
     */
    @SuppressWarnings("unchecked")
    public T fromJson(JSONObject json) {
        if (json == null) {
            return (T) this;
        }
        title = json.optString("title", title);
        desc = json.optString("desc", desc);
        pkgName = json.optString("pkg", pkgName);
        downloadUrl = json.optString("pkg_url", downloadUrl);
        iconUrl = json.optString("pic_url", iconUrl);
        appSize = json.optString("pkg_size", appSize);
        deeplink = json.optString("deeplink", deeplink);
        landingPageUrl = json.optString("land_url", landingPageUrl);
        resType = json.optInt("res_type", resType);
        sugType = json.optInt("sug_type", sugType);
        showType = json.optInt("app_show_type", showType);
        isAd = json.optInt("is_ad", isAd);
        materialType = json.optInt("mt_type", materialType);
        setAdJson(json.toString());
        parseExtras(json);
        return (T) this;
    }

    /**
     * Hook for the keys a subclass keeps beyond the common ones.
     */
    protected void parseExtras(JSONObject ad) {
    }

    public void setAdJson(String ad) {
        this.ad = ad;
    }

    /**
     * The package name set on the entity, else the "pkg" value of the raw JSON.
     */
    protected String resolvePackageName() {
        if (!TextUtils.isEmpty(pkgName)) {
            return pkgName;
        }
        return getExtraString("pkg");
    }

    /**
     * A string value of the raw JSON, looked up at its top level and then in "extension"; "" when
     * absent.
     */
    public String getExtraString(String key) {
        if (TextUtils.isEmpty(ad) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(ad);
            if (json.has(key)) {
                return json.optString(key, "");
            }
            JSONObject extension = json.optJSONObject("extension");
            return extension == null ? "" : extension.optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public void setPlacementId(String placementId) {
        this.pkgName = placementId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setToken(String token) {
        this.downloadUrl = token;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setImageUrl(String imageUrl) {
        this.iconUrl = imageUrl;
    }

    /**
     * The timeout slot of the report data carries the res type.
     */
    public void setTimeout(int timeout) {
        this.resType = timeout;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setSugType(int sugType) {
        this.sugType = sugType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDescription(String description) {
        this.desc = description;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setDownloadProgress(DownloadProgress downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    @Override
    public DownloadProgress getDownloadProgress() {
        return downloadProgress;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getDeeplink() {
        return TextUtils.isEmpty(deeplink) ? getExtraString("deeplink") : deeplink;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * The page a web or browser ad opens: the extension's web_url, else the landing URL.
     */
    public String getUrl() {
        String url = getExtraString("web_url");
        return TextUtils.isEmpty(url) ? landingPageUrl : url;
    }

    public boolean isWebPageAd() {
        return "web".equals(getExtraString("action_type")) && "true".equals(getExtraString("open_inner"));
    }

    public boolean isBrowserAd() {
        return "web".equals(getExtraString("action_type")) && !"true".equals(getExtraString("open_inner"));
    }

    public boolean isDeeplinkAd() {
        return "deeplink".equals(getExtraString("action_type")) || !TextUtils.isEmpty(getDeeplink());
    }

    /**
     * The custom text of the download dialog.
     */
    public String getTipMessage() {
        return getExtraString("tip_msg");
    }

    /**
     * JSON array text of {url} objects: the click tracking URLs of the ad.
     */
    public String getTrackingUrls() {
        if (TextUtils.isEmpty(ad)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(ad);
            Object urls = json.opt("click_tracking_url");
            return urls == null ? null : urls.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public abstract boolean isExpired();

    /**
     * The id set with setAdId, else the title, so an entity read by fromJson names its app.
     */
    @Override
    public String getId() {
        return TextUtils.isEmpty(adId) ? title : adId;
    }

    @Override
    public String getToken() {
        return downloadUrl;
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public String getTrackingUrl() {
        return iconUrl;
    }

    @Override
    public int getDuration() {
        return sugType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return desc;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getImageUrl() {
        return iconUrl;
    }

    @Override
    public String getPackageName() {
        return resolvePackageName();
    }

    @Override
    public int getClicks() {
        return resType;
    }

    @Override
    public int getCost() {
        return isAd;
    }

    @Override
    public int getImpressions() {
        return materialType;
    }

    @Override
    public String getLandingUrl() {
        return landingPageUrl;
    }

    @Override
    public String getAdBody() {
        return ad;
    }

    @Override
    public boolean isClickable() {
        return hot;
    }

    @Override
    public String getPlacementId() {
        return pkgName;
    }

    /**
     * An expired entity counts as installed (no longer usable) under the engine name.
     */
    @Override
    public boolean isInstalled() {
        return isExpired();
    }

    @Override
    public String getAdTitle() {
        return title;
    }

    /**
     * An entity carries no cached video.
     */
    @Override
    public String getVideoPath() {
        return null;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public int getStyle() {
        return 0;
    }

    @Override
    public String getPosId() {
        return null;
    }

    @Override
    public String getAdvertiser() {
        return null;
    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public Object getExtra(String key) {
        return null;
    }

    @Override
    public Object invoke(Object... args) {
        return null;
    }

    @Override
    public AdInfoProvider getInfo() {
        return null;
    }

    @Override
    public void setAdType(int adType) {
        // Ignored: getAdType reads the adType field.
    }

    @Override
    public void onAdClick(Object data) {
    }

    @Override
    public void bindView(View adView) {
    }

    @Override
    public void unShow() {
    }

    @Override
    public void click() {
    }
}
