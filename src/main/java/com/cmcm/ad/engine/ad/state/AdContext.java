package com.cmcm.ad.engine.ad.state;

import android.content.Context;

import com.cmcm.ad.engine.ad.AdItem;

/**
 * 广告配置数据
 */
public interface AdContext
{
    /**
     * Single no-argument hook, stored with setCallback and read back with getCallback.
     */
    public interface Callback2 {
        void onCallback();
    }

    void setName(String name);
    int getPriority();
    String getName();
    Object getValue(String key);
    void putValue(String key, Object value);
    /**
     * False leaves the click to the ad's own SDK; the default loader runs only while true.
     */
    void setEnabled(boolean enabled);
    boolean isEnabled();
    /**
     * True asks for the download dialog even on Wi-Fi; read back with isActive.
     */
    void setDebug(boolean debug);
    boolean isActive();
    void setPriority(int priority);
    void setNeedReport(boolean needReport);

    void reset();
    /**
     * Click action: 1 download, 2 web page, 3 browser, 4 deeplink, 5 none.
     */
    void setLevel(int level);
    int getLevel();
    void attachContext(Context context);
    Context getContext();
    void setCallback(Callback2 callback);
    Callback2 getCallback();
    void attachAd(AdItem ad);
    AdItem getAd();
    String getUrl();
    /**
     * The deep link set with setDeepLink.
     */
    String getTitle();
    /**
     * The landing page set with setLandingUrl.
     */
    String getDescription();
    void setLandingUrl(String url);
    void setClickUrl(String url);
    void setDeepLink(String deepLink);
    void setClickExtra(String extra);
    void setActionType(int actionType);
}
