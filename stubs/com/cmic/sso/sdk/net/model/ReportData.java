/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.net.model;

import org.json.JSONObject;

/**
 * One record the SDK reports to its log server.
 */
public abstract class ReportData {
    public abstract String getTag();

    public abstract String getAppId();

    public abstract JSONObject toJson();
}
