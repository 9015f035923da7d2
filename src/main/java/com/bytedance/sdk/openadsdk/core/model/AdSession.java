/*
 * Per-session state with an id generated at construction and an error code starting at -1.
 */
package com.bytedance.sdk.openadsdk.core.model;

import com.bytedance.sdk.openadsdk.util.AdViewTracker;

public final class AdSession {
    public final String sessionId = AdViewTracker.generateId();
    public int lastErrorCode = -1;
}
