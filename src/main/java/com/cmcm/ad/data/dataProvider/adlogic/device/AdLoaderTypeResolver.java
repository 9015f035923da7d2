/*
 * Resolves the loader type for one ad position. When ConfigProxy.getBoolean(true) returns true and
 * the provider's rewrite of posId yields non-empty JSON, it returns ttAdLoaderType from that JSON,
 * read through JsonConfig with 1 as the fallback; otherwise it returns 0.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.text.TextUtils;

import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.config.AdConfigManager;
import com.cmcm.ad.data.core.config.json.JsonConfig;

/**
 * 广告加载类型解析器
 *
 */
public final class AdLoaderTypeResolver {
    /**
     * 获取广告加载器类型
     *
     * @param posId 广告位ID
     * @return 配置中的 ttAdLoaderType，无配置时为0
     */
    public static int getAdLoaderType(final String posId) {
        if (ConfigProxy.getBoolean(true)) {
            String configJson = AdConfigManager.getInstance().getProvider().rewrite(posId);
            if (!TextUtils.isEmpty(configJson)) {
                final JsonConfig config = new JsonConfig(configJson);
                return config.getInt("ttAdLoaderType", 1);
            }
        }

        return 0;
    }
}
