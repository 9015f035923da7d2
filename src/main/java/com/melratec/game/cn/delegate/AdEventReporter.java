/*
 * Singleton AdFactory that forwards calls to AdSdkCore.getInstance(). createRenderer, createAd and
 * registerSettings reach the core only when ads are enabled and the core instance exists.
 * Otherwise the first two return null and registerSettings sends ErrorResult 66666 to its
 * listener. reportEvent and setComponents ignore the switch and skip only when the core is absent.
 * The five getters call the core unchecked and throw NullPointerException if getInstance() returns
 * null.
 */
package com.melratec.game.cn.delegate;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.error.ErrorResult;
import com.cmcm.ad.engine.ad.AdFactory;
import com.cmcm.ad.engine.ad.AdItem;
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
import com.melratec.game.cn.config.ReportSwitches;

/**
 * <p>
 * 广告接口代理，广告开关关闭时不转发创建和加载请求
 * 
 */
public final class AdEventReporter implements AdFactory{
    /**
     * Built from AdCacheManager, so the value is "AdCacheManager", not this class's name.
     */
    public static final String tag = AdCacheManager.class.getSimpleName();

    /**
     * Lazy holder: the instance is created on the first getInstance call, and JVM class
     * initialization makes that thread-safe.
     */
    private static final class Holder {
        private static AdEventReporter instance = new AdEventReporter();
    }

    public static AdEventReporter getInstance() {
        return Holder.instance;
    }

    private AdEventReporter() {
    }

    @Override
    public AdRenderer createRenderer(Context context, AdItem adItem, AdDisplayStatus adDisplayStatus, View holderView) {
        // Both the switch and a live core are required; either one failing yields null, so callers
        // must handle a missing renderer.
        if (ReportSwitches.isAdsEnabled()) {
            if (AdSdkCore.getInstance() != null) {
                return AdSdkCore.getInstance().createRenderer(context, adItem, adDisplayStatus, holderView);
            }
        }
        return null;
    }

    @Override
    public AdItem createAd(String placementId, AdLoadCallback adLoadCallback, boolean reDownRet) {
        // A null return means either ads are off or the core is absent; callers cannot tell which.
        if (ReportSwitches.isAdsEnabled()) {
            if (AdSdkCore.getInstance() != null) {
                return AdSdkCore.getInstance().createAd(placementId, adLoadCallback, reDownRet);
            }
        }
        return null;
    }

    @Override
    public void registerSettings(String placementId, AdLoadListener adLoadListener) {
        if (ReportSwitches.isAdsEnabled()) {
            if (AdSdkCore.getInstance() != null) {
                AdSdkCore.getInstance().registerSettings(placementId, adLoadListener);
                // Returning here keeps the 66666 failure below from firing after a successful
                // forward.
                return;
            }
        }
        // Reached when ads are off or the core is absent; a null listener means the refusal is
        // reported to nobody.
        if (adLoadListener != null) {
            adLoadListener.onFailure(new ErrorResult(66666));
        }
    }

    @Override
    public void reportEvent(String placementId, int eventCode, int eventType, AdItem adItem) {
        // Not gated by the ads switch, so events still reach the core while ads are disabled.
        if (AdSdkCore.getInstance() != null) {
            AdSdkCore.getInstance().reportEvent(placementId, eventCode, eventType, adItem);
        }
    }

    @Override
    public AdCache getCacheManager() {
        // Unlike the methods above, the getters have no null check and need AdSdkCore to be
        // initialized first.
        return AdSdkCore.getInstance().getCacheManager();
    }

    @Override
    public AppInfo getAppInfo() {
        return AdSdkCore.getInstance().getAppInfo();
    }

    @Override
    public PrefsStore getPrefsStore() {
        return AdSdkCore.getInstance().getPrefsStore();
    }

    @Override
    public ValueProvider getValueProvider() {
        return AdSdkCore.getInstance().getValueProvider();
    }

    @Override
    public AdSettingsSource getSettingsSource() {
        return AdSdkCore.getInstance().getSettingsSource();
    }

    @Override
    public void setComponents(AdComponents adComponents) {
        // Setting components ignores the ads switch, so configuration can happen while ads are
        // off.
        if (AdSdkCore.getInstance() != null) {
            AdSdkCore.getInstance().setComponents(adComponents);
        }
    }
}
