package com.alterel.security.util;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.GameSdk;
import app.sdk.config.RequestManager;

import java.util.UUID;

/**
 * Stable identities of this install for server requests: the device token (the Android ID) and
 * an install id made once and kept in the app's settings.
 */
public final class AppIdentity {

    private static final String KEY_INSTALL_ID = "key_install_id";

    private AppIdentity() {
    }

    public static String getDeviceToken(Context context) {
        return DeviceUtil.getAndroidId(context);
    }

    public static synchronized String getInstallId(Context context) {
        RequestManager store = GameSdk.getInstance().requestManager;
        String id = store.getString(KEY_INSTALL_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            store.putString(KEY_INSTALL_ID, id);
        }
        return id;
    }
}
