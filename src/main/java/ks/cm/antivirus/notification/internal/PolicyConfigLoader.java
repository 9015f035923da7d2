/*
 * Reads a policy's configuration JSON from the SDK module registry and returns it parsed, or null
 * when it is missing or not valid JSON.
 */
package ks.cm.antivirus.notification.internal;

import android.text.TextUtils;

import app.sdk.GameSdk;

import com.drarivik.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyConfigLoader {
    public static org.json.JSONObject loadPolicyConfig(int policy) {
        GameSdk gsdk = GameSdk.getInstance();

        // The section is "notification_cfg" and the key ends with the policy number, so policy 2
        // reads "noti_category_2".
        String cloud = gsdk.moduleRegistry.getString("notification_cfg", "noti_category_" + policy);
        AppLog.debug(LogTags.TAG, "load policy config from cloud:" + cloud);
        if (TextUtils.isEmpty(cloud)) {
            return null;
        }

        try {
            JSONObject cfg = new JSONObject(cloud);
            return cfg;
        } catch (JSONException ex) {
            AppLog.debug(LogTags.TAG, "Fail to parse policy config");
        }
        return null;
    }
}
