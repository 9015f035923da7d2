package com.cmcm.ad.engine.ad.load.info;

import android.content.Context;

/**
 * 广告加载结果类
 */
public interface AdInfoProvider {

    /**
     * 获取广告id
     * @return 广告id
     */
    String getAdId();

    /**
     * 获取广告标题
     * @return 广告标题
     */
    String getTitle();

    /**
     * 获取广告详细描述
     * @return 广告简介
     */
    String getDescription();

    String getButtonText();

    /**
     * URL of the selected video media file.
     */
    String getVideoUrl(Context context);

    /**
     * 获取包名
     */
    String getPackageName();

    String getImageUrl();
    
    String getIconUrl();
    
    String getVersionName();
    
    int getVersionCode();

    double getRating();

    /**
     * Marks the info as loaded or not loaded.
     */
    void setLoaded(boolean loaded);
}
