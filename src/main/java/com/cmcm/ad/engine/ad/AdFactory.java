/*
 * Declares the contract an ad engine implementation exposes: creating ad items for a type with a
 * load callback and preload flag, and building renderers that tie an item to a context, display
 * status and content view. It also takes the components and settings registrations, reports events
 * by id, code and token, and hands out the shared value provider, prefs store, app info, settings
 * source and cache.
 */
package com.cmcm.ad.engine.ad;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.engine.ad.config.AdComponents;
import com.cmcm.ad.engine.ad.config.AdSettingsSource;
import com.cmcm.ad.engine.ad.config.AppInfo;
import com.cmcm.ad.engine.ad.config.PrefsStore;
import com.cmcm.ad.engine.ad.config.ValueProvider;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.engine.cache.AdCache;

/**
 * 广告工厂
 */
public interface AdFactory {

    /**
     * 创建广告
     */
    AdItem createAd(String type, AdLoadCallback callback, boolean preload);

    /**
     * 渲染广告
     */
    AdRenderer createRenderer(Context context, AdItem adItem, AdDisplayStatus displayStatus, View contentView);

    /**
     * 初始化配置
     */
    void setComponents(AdComponents config);

    /**
     * 注册配置文件
     */
    void registerSettings(String name, AdLoadListener listener);

    /**
     * 广告上报
     */
    void reportEvent(String id, int what, int token, AdItem args);

    ValueProvider getValueProvider();

    PrefsStore getPrefsStore();

    AppInfo getAppInfo();

    AdSettingsSource getSettingsSource();

    AdCache getCacheManager();
}
