/*
 * Collects report fields as strings in a map under a table name, with every put converting its
 * value and logging it when the debug flag is on. finish closes a record: in debug mode it throws
 * when the table name or the data is empty, and it stamps uptime2 with the current time in seconds
 * unless a value is already set.
 */
package com.cmcm.download.report;

import android.text.TextUtils;

import com.cmcm.download.DownloadFlags;
import com.cmcm.download.util.DLogger;

import java.util.HashMap;
import java.util.Map;

class ReportBase {
    private final boolean debugEnabled = DownloadFlags.debug;
    private String tableName;
    private boolean dirty = false;
    private Map<String, String> values = new HashMap<>();

    public ReportBase(String tableName) {
        this.tableName = tableName;
    }

    private void log(String m) {
        if (debugEnabled) {
            DLogger.logDebug(tableName == null ? "CommonSupportReportBase" : tableName, String.format("[%s] --> %s", tableName, m));
        }
    }

    public void putInt(String key, int value) {
        values.put(key, String.valueOf(value));
        if (debugEnabled) {
            log(String.format("SET I: %s=%d", key, value));
        }
    }

    public void putByte(String key, byte value) {
        values.put(key, String.valueOf(value));
        if (debugEnabled) {
            log(String.format("SET I: %s=%d", key, value));
        }
    }

    /**
     * A null value leaves the key unset, and in a non-empty value every "&" becomes "_".
     */
    public void putString(String key, String value) {
        if (value == null) {
            return;
        }
        if (!TextUtils.isEmpty(value)) {
            value = value.replace("&", "_");
        }
        values.put(key, value);
        if (debugEnabled) {
            log(String.format("SET I: %s='%s'", key, value));
        }
    }

    public final void finish() {
        if (TextUtils.isEmpty(tableName) || values.isEmpty()) {
            if (debugEnabled) {
                throw new RuntimeException("tableName is empty or data is empty");
            }
        }

        String uptime = values.get("uptime2");
        if (TextUtils.isEmpty(uptime)) {
            // Seconds since the epoch, from milliseconds divided by 1000.
            values.put("uptime2", String.valueOf(System.currentTimeMillis() / 1000));
        }
    }
}
