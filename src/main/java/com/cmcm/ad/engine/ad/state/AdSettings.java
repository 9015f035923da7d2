/*
 * Mutable settings record for one ad load: key, name, title, tag, token, URL, priority, count,
 * retry limit and timeout, an open key-value map, and enabled and debug flags.
 */
package com.cmcm.ad.engine.ad.state;

/**
 * 广告配置数据
 */
public interface AdSettings
{
    void setKey(String key);
    void setExtra(String extra);
    void setName(String name);
    void setTitle(String title);
    void setTag(String tag);
    String getKey();
    /**
     * Read-only here: unlike key, name, title and tag, description has no setter in this
     * interface.
     */
    String getDescription();
    int getPriority();
    String getToken();
    String getName();
    String getTitle();
    String getTag();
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

    void reset();

    /**
     * The limit set here is read back through getRetryCount; no getMaxRetry is declared.
     */
    void setMaxRetry(int maxRetry);
    int getRetryCount();

    void setUrl(String url);
    String getUrl();
    void setTimeout(int timeout);
    int getTimeout();
}
