/*
 * Defaults match what AdItem's getters return when no config is attached.
 */
package com.bytedance.sdk.openadsdk.core.model;

public final class DownloadConfig {
    public int supportMultiple = 0;
    public int autoOpen = 1;
    public int downloadMode = 0;
}
