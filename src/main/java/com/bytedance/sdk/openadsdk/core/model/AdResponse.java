/*
 * Holds one ad response's metadata and its ads, starting with an empty list.
 */
package com.bytedance.sdk.openadsdk.core.model;

import java.util.ArrayList;
import java.util.List;

public final class AdResponse {
    public String requestId;
    public int code;
    public String message;
    public String traceId;
    public long expireTime;
    public List<AdItem> ads;

    public AdResponse() {
        ads = new ArrayList<>();
    }
}
