package com.cmcm.ad.engine.ad.load;

/**
 * 取值类
 */
public interface ValueLookup {
    /**
     * Takes two defaults of different types; which one applies is left to the implementation.
     */
    long getLong(final String key, final String defValue, final long defValue2);
}
