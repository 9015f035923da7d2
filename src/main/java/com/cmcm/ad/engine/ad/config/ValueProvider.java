package com.cmcm.ad.engine.ad.config;

/**
 * 配置转化
 */
public interface ValueProvider {
    /**
     * Each method maps a configured value to the value to use, keeping its type.
     */
    String convertString(String value);

    int convertInt(int value);

    boolean convertBoolean(boolean value);
}
