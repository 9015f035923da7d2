/*
 * App details; toJson writes every field here except installCount.
 */
package com.bytedance.sdk.openadsdk.core.model;

public final class AppInfo {
    public String downloadUrl;
    public String appName;
    public String packageName;
    public int score;
    public int commentNum;
    public int installCount;
}
