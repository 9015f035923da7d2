/*
 * Reads typed settings from a JSON string parsed once in the constructor. A parse failure leaves
 * json null, and every getter then returns the caller's default. Missing keys or values of the
 * wrong type also fall back to the default through the opt methods.
 */
package com.cmcm.ad.data.core.config.json;

import com.cmcm.ad.engine.ad.load.ValueLookup;

import org.json.JSONObject;

public final class JsonConfig implements ValueLookup {
    private JSONObject json = null;

    public JsonConfig(String content) {
        try {
            this.json = new JSONObject(content);
        } catch (Exception ex) {
            json = null;
        }
    }

    public final boolean getBoolean(String key, boolean def) {
        if (this.json == null) {
            return def;
        } else {
            return json.optBoolean(key, def);
        }
    }

    public final int getInt(String key, int def) {
        if (this.json == null) {
            return def;
        } else {
            return json.optInt(key, def);
        }
    }

    @Override
    public final long getLong(String pkg, String key, long defaultVal) {
        if (this.json == null) {
            return defaultVal;
        } else {
            return json.optLong(key, defaultVal);
        }
    }
}
