package com.cmcm.ad.data.dataProviderCoordinator.juhe.config;

import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdRequestClient;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.ApiUrls;

import app.sdk.ServerHosts;

/**
 * Fetches the placement config from the config server (ApiUrls.baseUrl) on a background thread
 * and calls back when it has it.
 */
public final class ConfigLoader {
    private static final ConfigLoader INSTANCE = new ConfigLoader();

    public interface ConfigLoadCallback {
        void onLoaded();
    }

    public ConfigLoadCallback callback;
    private volatile String config = "";

    public static ConfigLoader getInstance() {
        return INSTANCE;
    }

    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = AdRequestClient.fetchUrl(ServerHosts.rewrite(ApiUrls.baseUrl));
                config = text == null ? "" : text;
                ConfigLoadCallback cb = callback;
                if (cb != null) {
                    cb.onLoaded();
                }
            }
        }, "juhe-config").start();
    }

    public String getConfig() {
        return config;
    }
}
