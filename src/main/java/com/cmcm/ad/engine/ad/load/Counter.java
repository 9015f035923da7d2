/*
 * Exposes a single count; error and failure callbacks receive it.
 */
package com.cmcm.ad.engine.ad.load;

/**
 * 计数器
 */
public interface Counter {
    int getCount();
}
