/*
 * Holds one request and response exchange as public fields that callers fill in, then turns them
 * into a flat JSONObject for reporting through the ReportData contract. Each field maps to one
 * fixed JSON key, so toJson alone decides the shape of the report.
 */
package com.cmic.sso.sdk.log;

import com.cmic.sso.sdk.net.model.ReportData;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestLog extends ReportData {

    public String traceId = null;
    public String requestTime = null;
    public String responseTime = null;
    public String requestType = null;
    public JSONObject request = null;
    public JSONObject response = null;
    public String appId = null;
    public String sdkVersion = null;
    public String deviceId = null;
    public String networkType = null;
    private String passId = null;

    @Override
    public final String getTag() {
        return null;
    }

    @Override
    public final String getAppId() {
        return appId;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("traceId", traceId);
            data.put("requestTime", requestTime);
            data.put("responseTime", responseTime);
            data.put("requestType", requestType);
            data.put("request", request);
            data.put("response", response);
            // The keys "appid" and "passid" are lowercase, unlike their camel-case fields, so
            // renaming a field leaves the JSON unchanged.
            data.put("appid", appId);
            data.put("sdkVersion", sdkVersion);
            data.put("deviceId", deviceId);
            data.put("networkType", networkType);
            data.put("passid", passId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
