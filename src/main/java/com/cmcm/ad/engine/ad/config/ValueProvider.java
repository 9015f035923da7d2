/*
 * Converts configured string, int and boolean values, each method returning a value of its
 * argument's type.
 */
package com.cmcm.ad.engine.ad.config;

/**
 * 配置转化
 */
public interface ValueProvider {
    String getString(String value);

    int getInt(int value);

    boolean getBoolean(boolean value);
}
