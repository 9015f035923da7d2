/*
 * Contract for section-and-key config lookups, version logging and config pulls; CloudConfigReader
 * implements it.
 */
package com.melratec.game.cubeconfig;

/**
 * 云配置提供器接口
 *
 */
public interface CloudConfigProvider {
    String getString(String section, String key, String defValue);

    boolean getBoolean(String section, String key);

    int getInt(String section, String key, int defValue);

    long getLong(String section, String key);

    void logVersion();

    void pullConfig();
}
