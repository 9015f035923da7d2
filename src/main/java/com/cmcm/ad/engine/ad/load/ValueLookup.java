package com.cmcm.ad.engine.ad.load;

/**
 * 取值类
 */
public interface ValueLookup {
    /**
     * Returns defValue when no value is found; implementations may ignore pkg.
     */
    long getLong(final String pkg, final String key, final long defValue);
}
