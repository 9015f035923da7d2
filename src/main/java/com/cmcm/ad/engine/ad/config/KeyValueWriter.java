/*
 * Write-only sink for string key-value pairs; it declares no read method.
 */
package com.cmcm.ad.engine.ad.config;

/**
 * 数据类
 */
public interface KeyValueWriter {
    void write(String key, String value);
}
