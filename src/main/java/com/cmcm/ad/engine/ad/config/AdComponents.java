/*
 * Bundles the URL rewriter, app info, key-value writer, value provider and settings source passed
 * to setComponents.
 */
package com.cmcm.ad.engine.ad.config;

import com.cmcm.ad.engine.ad.url.UrlRewriter;

/**
 * 广告组件
 */
public interface AdComponents {

    UrlRewriter getUrlRewriter();

    AppInfo getAppInfo();

    KeyValueWriter getKeyValueWriter();

    ValueProvider getValueProvider();

    AdSettingsSource getSettingsSource();
}
