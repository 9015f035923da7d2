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

    void setKey(String key);
    void setName(String name);
    String getKey();
    int getPriority();
    String getToken();
    String getName();
    Object getValue(String key);
    void putValue(String key, Object value);
    void setEnabled(boolean enabled);
    boolean isEnabled();
    void setDebug(boolean debug);
    boolean isDebug();
    void setPriority(int priority);
    void setToken(String token);
    void setCount(int count);
    int getCount();

    void onStart();
    void attachContext(Context context);
    Context getContext();
    void setCallback(Callback2 callback);
    Callback2 getCallback();
    void attachAd(AdItem ad);
    AdItem getAd();
    void setUrl(String url);
    String getUrl();
    /**
     * There is no getTimeout here, unlike AdSettings, so a timeout set on a context cannot be read
     * back through this interface.
     */
    void setTimeout(int timeout);
}
