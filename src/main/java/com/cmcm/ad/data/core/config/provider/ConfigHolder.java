/*
 * Process-wide ValueLookup created lazily with double-checked locking. getLong forwards to the
 * delegate lookup when one is set. While the delegate is null, it returns the caller's default
 * unchanged.
 */
package com.cmcm.ad.data.core.config.provider;

import com.cmcm.ad.engine.ad.load.ValueLookup;

public class ConfigHolder implements ValueLookup {
    private static volatile ConfigHolder instance;
    private ValueLookup delegate = null;

    public static ConfigHolder getInstance() {
        if (instance == null) {
            synchronized (ConfigHolder.class) {
                if (instance == null) {
                    instance = new ConfigHolder();
                }
            }
        }
        return instance;
    }

    private ConfigHolder() {

    }

    @Override
    public final long getLong(String pkg, String key, long def) {
        if (delegate == null) {
            return def;
        } else {
            return delegate.getLong(pkg, key, def);
        }
    }
}
