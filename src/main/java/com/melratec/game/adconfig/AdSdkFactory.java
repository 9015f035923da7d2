/*
 * Bundles the ad SDK's component providers, with each getter building a new object on every call:
 * app info from AdSdkConfig, switches from AdKeyboardConfig, reporting through AdReportLogger, a
 * config marker that overrides nothing, pass-through config values from IdentityValueProvider, and
 * parameter encoding through AdStringEncoder.
 */
package com.melratec.game.adconfig;

import com.cmcm.ad.feed.core.url.UrlBuilder;
import com.cmcm.ad.feed.core.config.AdComponents;
import com.cmcm.ad.feed.core.config.AppInfo;
import com.cmcm.ad.feed.core.config.ConfigMarker;
import com.cmcm.ad.feed.core.config.ConfigValueReader;
import com.cmcm.ad.feed.core.config.PreferenceWriter;
import com.cmcm.ad.feed.core.config.SdkConfig;

/**
 * <tt>告知广告模块扩展信息的接口</tt>
 */
public final class AdSdkFactory implements AdComponents {

    @Override
    public final AppInfo getAppInfo() {
        return new AdSdkConfig();
    }

    /**
     * <tt>广告模块的各项扩展功能 开关的定义</tt>
     * @return the keyboard config
     */
    @Override
    public final SdkConfig getSdkConfig() {
        return new AdKeyboardConfig();
    }

    @Override
    public final PreferenceWriter getPreferenceWriter() {
        return new AdReportLogger();
    }

    @Override
    public final ConfigMarker getConfigMarker() {
        // An anonymous subclass with no members, so ConfigMarker's own behavior applies unchanged.
        return new ConfigMarker() {
        };
    }

    @Override
    public final ConfigValueReader getConfigValueReader() {
        return new IdentityValueProvider();
    }

    /**
     * <tt>提供广告模块加密和解密的方法</tt>
     * @return the adStringEncoder
     */
    @Override
    public final UrlBuilder getUrlBuilder() {
        return new AdStringEncoder();
    }
}
