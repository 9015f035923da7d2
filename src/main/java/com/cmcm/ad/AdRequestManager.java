/*
 * Turns ad events into AdSettings records and forwards them to the AdEventListener shared through
 * AdManager, which the lazily created singleton captures once in its constructor. Each report
 * method filters its input, builds settings from an AdItem via createSettings or from raw values
 * via createErrorSettings, and calls one listener method. Both builders stamp a priority read from
 * per-key config text.
 */
package com.cmcm.ad;

import android.text.TextUtils;

import com.cmcm.ad.config.AdConfigManager;
import com.cmcm.ad.data.core.config.json.JsonConfig;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.report.AdReporter;
import com.cmcm.ad.engine.ad.state.AdSettings;
import com.cmcm.ad.event.AdManager;
import com.cmcm.ad.event.data.AdInfoData;
import com.cmcm.ad.event.impl.DefaultCache;
import com.cmcm.ad.listener.AdEventListener;

public class AdRequestManager implements AdReporter {

    private static volatile AdRequestManager instance;
    private        AdEventListener           requestSink = null;

    /**
     * Puts a DefaultCache into AdManager when it has no listener yet, so requestSink is non-null
     * and reports go to the same listener AdManager holds.
     */
    private AdRequestManager() {
        AdManager adManager = AdManager.getInstance();
        if (adManager.eventListener == null) {
            adManager.eventListener = new DefaultCache();
        }
        this.requestSink = adManager.eventListener;
    }

    public static AdRequestManager getInstance() {
        if (instance == null) {
            synchronized (AdRequestManager.class) {
                if (instance == null) {
                    instance = new AdRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null item, an empty key or an item whose isClickable() returns true is ignored; all others
     * reach onAdClicked with no URL token.
     */
    @Override
    public final void reportClick(String key, AdItem adItem) {
        if (adItem == null) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (adItem.isClickable()){
            return;
        }
        AdSettings adSettings = createSettings(adItem, key, null);
        requestSink.onAdClicked(adSettings);
    }

    @Override
    public final void reportError(String url, String key, String adKey, int code) {
        AdSettings adSettings = createErrorSettings(url, key, adKey, code);
        requestSink.onAdLoaded(adSettings);
    }

    /**
     * size fills the timeout slot and placementKey the title, then code is stored as the count
     * before the settings go to onAdClicked.
     */
    @Override
    public final void reportLoad(String source, String key, String placementKey, int size, int code) {
        AdSettings adSettings = createErrorSettings(source, key, placementKey, size);
        adSettings.setCount(code);
        requestSink.onAdClicked(adSettings);
    }

    @Override
    public final void reportImpression(String key, AdItem adItem) {
        if (adItem == null) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (adItem.isClickable()){
            return;
        }
        AdSettings adSettings = createSettings(adItem, key, null);
        requestSink.onAdClosed(adSettings);
    }

    /**
     * Neither adItem nor key is checked here; adItem must be non-null or isClickable() throws. The
     * url becomes the token.
     */
    @Override
    public final void reportClickWithUrl(String key, AdItem adItem, String url) {
        if (adItem.isClickable()) {
            return;
        }
        AdSettings adSettings = createSettings(adItem, key, url);
        requestSink.onAdFailed(adSettings);
    }

    @Override
    public final void reportImpressionWithUrl(String key, AdItem adItem, String url) {
        if (adItem.isClickable()) {
            return;
        }
        AdSettings adSettings = createSettings(adItem, key, url);
        requestSink.onAdShown(adSettings);
    }

    /**
     * Expects an Integer command in objs[0] and AdSettings in objs[1]; a short array or a wrong or
     * null element leaves adSettings null and returns null. Command 1 goes to onAdShown, 2 to
     * onAdFailed, others are ignored, and null is always returned.
     */
    @Override
    public final Object invoke(Object... objs) {
        AdSettings adSettings = null;
        int code = 0;
        try {
            code = (int) objs[0];
            adSettings = (AdSettings) objs[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adSettings == null) {
            return null;
        }
        switch (code) {
            case 1:
                requestSink.onAdShown(adSettings);
                return null;
            case 2:
                requestSink.onAdFailed(adSettings);
                return null;
            default:
                return null;
        }
    }

    /**
     * Only the key is checked; adItem must be non-null because createSettings reads it.
     */
    @Override
    public final void reportShow(AdItem adItem, String key, String url, int position) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        AdSettings adSettings = createSettings(adItem, key, url);
        requestSink.onAdProgress(adSettings, 255, position);
    }

    /**
     * Slots are filled under other names: placement id into url, clicks into timeout, duration
     * into maxRetry, ad title into extra, body into tag, description into title, and the caller's
     * url into token.
     */
    private static AdSettings createSettings(AdItem adItem, String key, String url) {
        AdSettings adSettings = new AdInfoData();
        adSettings.setKey(key);
        adSettings.setName(adItem.getPackageName());
        adSettings.setUrl(adItem.getPlacementId());
        adSettings.setTimeout(adItem.getClicks());
        adSettings.setMaxRetry(adItem.getDuration());
        adSettings.setToken(url);
        adSettings.setExtra(adItem.getAdTitle());
        adSettings.setTag(adItem.getAdBody());
        adSettings.setPriority(getRequestVersion(key));
        adSettings.setTitle(adItem.getDescription());
        return adSettings;
    }

    /**
     * Without an AdItem, name is empty, maxRetry is -1, token, extra and tag are null, and type is
     * stored as title.
     */
    private static AdSettings createErrorSettings(String url, String key, String type, int timeout) {
        AdSettings adSettings = new AdInfoData();
        adSettings.setKey(key);
        adSettings.setName("");
        adSettings.setUrl(url);
        adSettings.setTimeout(timeout);
        adSettings.setMaxRetry(-1);
        adSettings.setToken(null);
        adSettings.setExtra(null);
        adSettings.setTag(null);
        adSettings.setPriority(getRequestVersion(key));
        adSettings.setTitle(type);
        return adSettings;
    }

    /**
     * An empty rewrite for the key gives -1; otherwise the text is parsed as JSON config and
     * picksAdRequestVersion is read with 21 as the fallback, so a config lacking that entry gives
     * 21.
     */
    private static int getRequestVersion(String key) {
        String rewrite = AdConfigManager.getInstance().getProvider().rewrite(key);
        JsonConfig jsonConfig;
        int i = -1;
        if (!TextUtils.isEmpty(rewrite)) {
            jsonConfig = new JsonConfig(rewrite);
            i = jsonConfig.getInt("picksAdRequestVersion", 21);
        }
        return i;
    }
}
