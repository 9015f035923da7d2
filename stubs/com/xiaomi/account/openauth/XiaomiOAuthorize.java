/*
 * Stand-in for the Xiaomi account OpenAuth SDK's XiaomiOAuthorize (a sign-in service that is not
 * served). It does no Xiaomi sign-in: the "authorization" issues a one-time code for the app id
 * and redirect URL, which the login server stand-in takes as a Xiaomi code.
 */
package com.xiaomi.account.openauth;

import android.app.Activity;

import java.util.UUID;

public class XiaomiOAuthorize {

    /** The Xiaomi app id (client id) registered for this app. */
    public Long appId;

    /** True when the device is not MIUI, so the web sign-in would be used. */
    public boolean noMiui;

    /** Where the OAuth server would redirect with the code. */
    public String redirectUrl;

    /**
     * Starts the authorization-code flow; the result is read from the future.
     */
    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        if (appId == null || appId <= 0L) {
            return new XiaomiOAuthFuture<>(XiaomiOAuthResults.error("invalid app id"));
        }
        if (activity == null || activity.isFinishing()) {
            return new XiaomiOAuthFuture<>(XiaomiOAuthResults.error("no running activity"));
        }
        String code = Long.toHexString(appId) + "-" + UUID.randomUUID().toString().replace("-", "");
        return new XiaomiOAuthFuture<>(XiaomiOAuthResults.code(code));
    }
}
