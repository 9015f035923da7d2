package com.cmcm.ad.engine.ad.config;

import java.util.concurrent.TimeUnit;

/**
 * 应用配置
 */
public interface AdSettingsSource {

    /**
     * 获取服务器地址
     */
    String getServerUrl();

    /**
     * 获取AppKey
     */
    String getAppKey();

    /**
     * 获取广告位
     */
    String getPlacementKey();

    /**
     * 获取默认配置
     */
    AdSettingsSource.Defaults getDefaults();

    /**
     * 获取用户代理
     */
    String getUserAgent();

    /**
     * 配置默认项
     */
    final class Defaults {
        /**
         * Plain mutable fields, and every boolean default is true.
         */
        public int retryCount = 5;
        public int timeoutSeconds = 5;
        public int cacheSize = 5;
        public boolean cacheEnabled = true;
        public boolean preloadEnabled = true;
        public boolean debugEnabled = true;
        public boolean reportEnabled = true;
        public boolean clickEnabled = true;
        /**
         * This is 3000 ms, while timeoutSeconds is 5 s, so the two timeout defaults disagree;
         * check which one a caller reads.
         */
        public long timeoutMillis = TimeUnit.SECONDS.toMillis(3);
        /**
         * Ad SDK switch and the per-source switches of the aggregator (Picks, GDT, Baidu, Pangle).
         */
        public boolean enabled = true;
        public boolean cmEnabled = true;
        public boolean gdtEnabled = true;
        public boolean baiduEnabled = true;
        public boolean ttEnabled = true;
        /**
         * Ads asked per request from GDT, Pangle and the Picks server.
         */
        public int gdtAdCount = 3;
        public int ttAdCount = 3;
        public int defaultAdCount = 5;
    }
}
