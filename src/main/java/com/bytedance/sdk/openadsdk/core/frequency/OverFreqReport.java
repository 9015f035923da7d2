/*
 * Builds a JSON record of an over-frequency event, holding the given id as "rit" and the
 * timestamp; a JSONException is ignored, so whatever was filled is returned.
 */
package com.bytedance.sdk.openadsdk.core.frequency;

import org.json.JSONException;
import org.json.JSONObject;

public final class OverFreqReport {
    public static JSONObject build(String t, long timestamp) {
        JSONObject report = new JSONObject();
        try {
            report.put("type", "over_freq");
            report.put("rit", t);
            report.put("ad_sdk_version", "1.9.8.2");
            report.put("timestamp", timestamp);
        } catch (JSONException ignored) {
        }
        return report;
    }
}
