/*
 * Base of the report builders. Values are collected into one JSONObject through put, and send
 * passes its text, keyed by the event name, to the writer held by AdReporterManager. Subclass
 * constructors set the name and defaults, and setters overwrite single keys.
 */
package com.cmcm.ad.report.builder;

import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.data.dataProvider.adlogic.device.NetworkUtil;
import com.cmcm.ad.engine.ad.config.KeyValueWriter;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.report.NullReporter;
import com.cmcm.ad.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReport {

    protected JSONObject json = null;

    protected boolean reported = false;

    /**
     * Passed to the writer as the key; it stays "" until a subclass calls setEventName.
     */
    protected String eventName = "";

    public BaseReport() {
        json = new JSONObject();
    }


    public final void send() {
        if (json == null) {
            return;
        }

        try {
            String channel = AdSdkCore.getInstance().getAppInfo().getPackageName();
            // datatime, in seconds, is added only for this one package name. Any exception here is
            // printed and the send continues.
            if ("com.example.walkreward".equals(channel)) {
                long dataTime = System.currentTimeMillis();
                json.put("datatime", dataTime / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String message = json.toString();
        AdReporterManager manager = AdReporterManager.getInstance();
        final KeyValueWriter displayer;
        // The writer is looked up on every send; when none is set, the event goes to a
        // NullReporter and is lost.
        displayer = manager.reporter == null ? new NullReporter() : manager.reporter;
        displayer.write(eventName, message);
    }

    protected final void put(String key, Object val) {
        // Null values are skipped, so the key keeps what was put before. A JSONException, for
        // example from a non-finite double, is printed and the value is dropped.
        if (json == null || val == null) {
            return;
        }
        try {
            json.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected final void markReported() {
        reported = true;
    }

    protected final void setEventName(String name) {
        eventName = name;
    }

    /**
     * An empty or null name returns 1; any other name returns ConfigProxy.getInt(1).
     */
    protected static int getNetworkType(String configName) {
        if (TextUtils.isEmpty(configName)) {
            return 1;
        }
        int type = ConfigProxy.getInt(1);
        return type;
    }

    /**
     * Writes the current network type under network_ad, replacing any earlier value.
     */
    protected final void putNetworkAdType() {

        DeviceInfo.isConfigFlagTwo();
        DeviceInfo.isConfigFlagOne();

        put("network_ad",
                NetworkUtil.getNetworkType(
                        AdSdkCore.getInstance().getAppInfo().getContext()));


    }

}
