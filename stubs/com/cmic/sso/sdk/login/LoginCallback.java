/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.login;

import android.os.Bundle;

import org.json.JSONObject;

public interface LoginCallback {
    void onResult(String resultCode, String resultString, Bundle bundle, JSONObject result);
}
