/*
 * Gives the ad library fixed setting strings and defaults with debug and click handling off and a
 * six-second timeout.
 */
package com.melratec.game.adsdk;

import com.cmcm.ad.engine.ad.config.AdSettingsSource;

import java.util.concurrent.TimeUnit;

public final class AdConfigProvider implements AdSettingsSource {
    @Override
    public final String getAppKey() {
        return "";
    }

    @Override
    public final String getServerUrl() {
        return "sdk_config_keyboard";
    }

    @Override
    public final String getPlacementKey() {
        return "YOUR_APP_ID";
    }

    @Override
    public final String getUserAgent() {
        return "cminputcn";
    }

    @Override
    public final Defaults getDefaults() {
        final Defaults defaults = new Defaults();
        defaults.debugEnabled = false;
        defaults.clickEnabled = false;
        final long millis = 6L;
        final long timeoutMillis = TimeUnit.SECONDS.toMillis(millis);
        final long n = 0;
        // The timeout is applied only if it is above 0 and below 10 seconds. 6 s is 6000 ms, which
        // passes, so timeoutMillis becomes 6000. Otherwise the Defaults value would be kept.
        if (timeoutMillis > n) {
            if (timeoutMillis < TimeUnit.SECONDS.toMillis(10L)) {
                defaults.timeoutMillis = timeoutMillis;
            }
        }
        return defaults;
    }
}
