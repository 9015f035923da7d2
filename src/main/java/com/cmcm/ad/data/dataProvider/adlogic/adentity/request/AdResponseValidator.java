package com.cmcm.ad.data.dataProvider.adlogic.adentity.request;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Decides when a position answers from its built-in ads instead of the server's.
 */
public final class AdResponseValidator {

    /**
     * True when the response is empty, is not JSON, has a non-zero code or holds no ads.
     */
    public static boolean shouldUseFallback(String response) {
        if (TextUtils.isEmpty(response)) {
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray ads = json.optJSONArray("ads");
            return json.optInt("code", -1) != 0 || ads == null || ads.length() == 0;
        } catch (Exception e) {
            return true;
        }
    }
}
