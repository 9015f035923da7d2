/*
 * Supplies the ad SDK's config section and product name as fixed strings, and a switch config
 * whose enabled flag is off.
 */
package com.melratec.game.adconfig;

import com.cmcm.ad.feed.core.config.SdkConfig;

/**
 * <tt>广告模块的各项扩展功能 开关的定义</tt>
 */

public final class AdKeyboardConfig implements SdkConfig {

    @Override
    public final String getConfigSection() {
        return "sdk_config_keyboard";
    }

    @Override
    public final String getProductName() {
        return "cminputcn";
    }

    @Override
    public final SdkConfig.SwitchConfig getSwitchConfig() {
        // A new object per call, so changing the returned flag does not affect later calls.
        SdkConfig.SwitchConfig switchConfig = new SdkConfig.SwitchConfig();
        switchConfig.enabled = false;
        return switchConfig;
    }
}
