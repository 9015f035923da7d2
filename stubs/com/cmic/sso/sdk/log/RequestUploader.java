/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.log;

import android.content.Context;

import com.cmic.sso.sdk.utils.LogUtils;

import org.json.JSONObject;

/**
 * Would upload a login log to the operator's log server, which is not reachable here: the record
 * goes to the log instead.
 */
public class RequestUploader {

    public void upload(Context context, JSONObject log) {
        LogUtils.log("RequestUploader", String.valueOf(log));
    }
}
