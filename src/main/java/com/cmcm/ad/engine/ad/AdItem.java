package com.cmcm.ad.engine.ad;

import android.view.View;

import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;
import com.cmcm.ad.engine.cache.download.DownloadProgress;

import java.util.List;

/**
 * 广告基类
 */
public interface AdItem {

    /**
     * 获取广告id
     */
    String getId();

    /**
     * 获取凭证
     */
    String getToken();

    /**
     * 获取广告类型
     */
    int getAdType();

    /**
     * 获取广告样式
     */
    int getStyle();

    /**
     * 绑定 视图
     */
    void bindView(View adView);

    /**
     * 获取广告优先级
     */
    int getPriority();

    /**
     * Address the implementation uses for tracking; this interface does not say whether it is
     * rewritten before use.
     */
    String getTrackingUrl();

    /**
     * Undoes the show when the ad's view is detached from the window.
     */
    void unShow();

    /**
     * 点击上报
     */
    void click();

    /**
     * 获取广告展示时长
     */
    int getDuration();

    String getTitle();

    String getDescription();

    String getAdvertiser();

    String getPosId();

    String getIconUrl();

    String getImageUrl();

    List<String> getTags();

    int getSourceType();

    int getImpressions();

    int getClicks();

    int getCost();

    String getLandingUrl();

    String getAdBody();

    /**
     * 是否可点击
     */
    boolean isClickable();

    /**
     * Lookup of implementation-specific values by key; callers cast the result, and what an
     * unknown key returns is up to each implementation.
     */
    Object getExtra(String key);

    /**
     * Untyped call whose arguments and result are agreed only between caller and implementation.
     */
    Object invoke(Object... args);

    String getPlacementId();

    /**
     * 获取广告加载结果类
     */
    AdInfoProvider getInfo();

    /**
     * 获取应用包名
     */
    String getPackageName();

    /**
     * Overrides the value getAdType returns; in AdBase, -1 clears the override.
     */
    void setAdType(int adType);

    boolean isInstalled();

    void onAdClick(Object data);

    String getCreativeId();

    String getAdTitle();

    /**
     * Local path of the ad's cached video, or null when none is stored.
     */
    String getVideoPath();

    /**
     * 获取下载进度
     */
    DownloadProgress getDownloadProgress();
}
