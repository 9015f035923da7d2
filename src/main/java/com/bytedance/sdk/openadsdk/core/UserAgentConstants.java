/*
 * Computes the user-agent string once, when this class is first loaded.
 */
package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.utils.ToolUtils;

/**
 * User-Agent常量
 *
 */
public final class UserAgentConstants {

    public static final String userAgent = ToolUtils.getUserAgent();
}
