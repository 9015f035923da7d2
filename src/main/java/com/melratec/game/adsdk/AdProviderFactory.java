/*
 * Bundles the ad library's pluggable components. Each getter builds a new instance of the matching
 * class in this package, so nothing is cached, and repeated calls return distinct objects whose
 * answers are the same constants.
 */
package com.melratec.game.adsdk;

import com.cmcm.ad.engine.ad.config.AdComponents;
import com.cmcm.ad.engine.ad.config.AdSettingsSource;
import com.cmcm.ad.engine.ad.config.AppInfo;
import com.cmcm.ad.engine.ad.config.KeyValueWriter;
import com.cmcm.ad.engine.ad.config.ValueProvider;
import com.cmcm.ad.engine.ad.url.UrlRewriter;

public final class AdProviderFactory implements AdComponents {
    @Override
    public final AppInfo getAppInfo() {
        return new AdAppInfo();
    }

    @Override
    public final AdSettingsSource getSettingsSource() {
        return new AdConfigProvider();
    }

    @Override
    public final KeyValueWriter getKeyValueWriter() {
        return new AdInfocLogger();
    }

    @Override
    public final ValueProvider getValueProvider() {
        return new AdPassThroughConfig();
    }

    @Override
    public final UrlRewriter getUrlRewriter() {
        return new AdTextProcessor();
    }
}
