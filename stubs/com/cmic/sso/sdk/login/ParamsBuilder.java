/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.login;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the result handed back to the app: the authentication result with the app id, the
 * login method and the auth type of the request added.
 */
public final class ParamsBuilder {

    private ParamsBuilder() {
    }

    public static JSONObject build(String appId, String appKey, Bundle info, JSONObject authResult) {
        JSONObject out = new JSONObject();
        try {
            if (authResult != null) {
                out = new JSONObject(authResult.toString());
            }
            out.put("appid", appId);
            if (info != null) {
                out.put("loginMethod", info.getString("loginMethod", ""));
                out.put("authType", info.getString("authtype", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }
}
