/*
 * Proxies the DownloadPrefs store through a ContentProvider, so callers reach it via a
 * ContentResolver. The static helpers pack a type code, a key and a value into ContentValues.
 * update performs writes; insert performs reads, key checks and removals, and returns the result
 * as the last path segment of the URI it hands back, which the helpers cut off and parse. Both
 * sides share the type codes: 1 boolean, 2 int, 3 long, 4 string, 5 float, 6 key check, 7 removal.
 */
package com.cmcm.ad.downloader;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.device.UploadConfig;

public class DownloadConfigProvider_cn extends ContentProvider {

    /**
     * Column names are used as ContentValues keys by both the sending helpers and the receiving
     * insert/update, so each side must use the same strings.
     */
    private static String typeColumn = "type";
    private static String keyColumn = "key";
    private static String valueColumn = "value";

    /**
     * The authority is built when the class loads and includes the region suffix; a resolver
     * reaches this provider only if its declared authority matches this exact string.
     */
    public static final Uri contentUri =
            Uri.parse("content://com.download.op.trance."+"config" + UploadConfig.getRegionSuffix());
    // Results are returned as the last path segment after "<contentUri>/"
    private static final int prefixLength = contentUri.toString().length() + 1;

    /**
     * Looked up on every request, so AdSdkCore must already hold app info with a context when any
     * helper runs.
     */
    private static ContentResolver getResolver() {
        return AdSdkCore.getInstance().getAppInfo().getContext().getContentResolver();
    }

    public DownloadConfigProvider_cn() {
    }

    /**
     * A thrown error is printed and swallowed, so the caller cannot tell that a write failed.
     */
    public static void saveString(String name, String value) {
        ContentValues values = new ContentValues();
        values.put(typeColumn, 4);
        values.put(keyColumn, name);
        values.put(valueColumn, value);
        try {
            getResolver().update(contentUri, values, null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * This is a read even though it goes through insert: value is passed as the fallback for
     * DownloadPrefs.getString. A thrown error or a null URI both return that fallback; the
     * provider returns a null URI when the stored string is null.
     */
    public static String loadString(String name, String value) {
        ContentValues values = new ContentValues();
        values.put(typeColumn, 4);
        values.put(keyColumn, name);
        values.put(valueColumn, value);
        Uri uri;
        try {
            uri = getResolver().insert(contentUri, values);
        } catch (Throwable throwable) {
            return value;
        }
        if (uri == null) {
            return value;
        }
        // Uri.parse keeps the raw string, so toString gives back exactly what the provider
        // appended, including any '/' inside the stored value.
        return String.valueOf(uri.toString().substring(prefixLength));
    }

    /**
     * Boolean.valueOf treats anything except "true" (in any case) as false, so an empty segment
     * reads as false.
     */
    public static boolean containsKey(String name, boolean defValue) {
        ContentValues values = new ContentValues();
        values.put(typeColumn, 6);
        values.put(keyColumn, name);
        values.put(valueColumn, defValue);
        Uri uri;
        try {
            uri = getResolver().insert(contentUri, values);
        } catch (Throwable throwable) {
            return defValue;
        }
        if (uri == null) {
            return defValue;
        }
        return Boolean.valueOf(uri.toString().substring(prefixLength));
    }

    /**
     * Returns the boolean from removeLocal as echoed by the provider, or false if the call throws
     * or yields no URI.
     */
    public static boolean removeKey(String name) {
        ContentValues values = new ContentValues();
        values.put(typeColumn, 7);
        values.put(keyColumn, name);
        values.put(valueColumn, false);
        Uri uri;
        try {
            uri = getResolver().insert(contentUri, values);
        } catch (Throwable throwable) {
            return false;
        }
        if (uri == null) {
            return false;
        }
        return Boolean.valueOf(uri.toString().substring(prefixLength));
    }

    @Override
    public boolean onCreate() {
        // Nothing needs setting up here, because insert and update fetch DownloadPrefs on each
        // request.
        return true;
    }

    // Reads a value; the result is encoded into the returned URI
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays empty for an unrecognised type, so the returned URI ends in "/" and the helpers
        // read its segment as "".
        String result = "";
        int type = values.getAsInteger(typeColumn);
        if (type == 1) {
            DownloadPrefs prefs = DownloadPrefs.getInstance();
            String key = values.getAsString(keyColumn);
            // For the typed reads (1, 2, 3, 5), the value column is the default, and it is echoed
            // back unchanged when prefs is null or the key is empty.
            boolean defaultValue = values.getAsBoolean(valueColumn);
            result = "" + (prefs.prefs != null && !TextUtils.isEmpty(key)
                    ? prefs.prefs.getBoolean(key, defaultValue) : defaultValue);
        } else if (type == 4) {
            String stored = DownloadPrefs.getInstance().getString(
                    values.getAsString(keyColumn), values.getAsString(valueColumn));
            // Returning null makes loadString fall back to its own default instead of parsing a
            // segment.
            if (stored == null) {
                return null;
            }
            result = stored;
        } else if (type == 2) {
            DownloadPrefs prefs = DownloadPrefs.getInstance();
            String key = values.getAsString(keyColumn);
            int defaultValue = values.getAsInteger(valueColumn);
            result = "" + (prefs.prefs != null && !TextUtils.isEmpty(key)
                    ? prefs.prefs.getInt(key, defaultValue) : defaultValue);
        } else if (type == 3) {
            DownloadPrefs prefs = DownloadPrefs.getInstance();
            String key = values.getAsString(keyColumn);
            long defaultValue = values.getAsLong(valueColumn);
            result = "" + (prefs.prefs != null && !TextUtils.isEmpty(key)
                    ? prefs.prefs.getLong(key, defaultValue) : defaultValue);
        } else if (type == 5) {
            DownloadPrefs prefs = DownloadPrefs.getInstance();
            String key = values.getAsString(keyColumn);
            Float defaultValue = values.getAsFloat(valueColumn);
            result = "" + (prefs.prefs != null && !TextUtils.isEmpty(key)
                    ? Float.valueOf(prefs.prefs.getFloat(key, defaultValue.floatValue())) : defaultValue);
        } else if (type == 6) {
            result = "" + DownloadPrefs.getInstance().hasKey(
                    values.getAsString(keyColumn), values.getAsBoolean(valueColumn));
        } else if (type == 7) {
            result = "" + DownloadPrefs.getInstance().removeLocal(values.getAsString(keyColumn));
        }
        return Uri.parse(contentUri.toString() + "/" + result);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    // Writes a value
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Types 1, 2, 3 and 5 write straight to prefs.prefs with a blocking commit. They are
        // skipped silently when prefs is null or the key is empty. Type 4 goes to putStringLocal,
        // and other codes change nothing.
        int type = values.getAsInteger(typeColumn);
        if (type == 1) {
            DownloadPrefs prefs = DownloadPrefs.getInstance();
            String key = values.getAsString(keyColumn);
            Boolean value = values.getAsBoolean(valueColumn);
            if (prefs.prefs != null && !TextUtils.isEmpty(key)) {
                prefs.prefs.edit().putBoolean(key, value).commit();
            }
        } else if (type == 4) {
            DownloadPrefs.getInstance().putStringLocal(
                    values.getAsString(keyColumn), values.getAsString(valueColumn));
        } else if (type == 2) {
            DownloadPrefs prefs = DownloadPrefs.getInstance();
            String key = values.getAsString(keyColumn);
            int value = values.getAsInteger(valueColumn);
            if (prefs.prefs != null && !TextUtils.isEmpty(key)) {
                prefs.prefs.edit().putInt(key, value).commit();
            }
        } else if (type == 3) {
            DownloadPrefs prefs = DownloadPrefs.getInstance();
            String key = values.getAsString(keyColumn);
            long value = values.getAsLong(valueColumn);
            if (prefs.prefs != null && !TextUtils.isEmpty(key)) {
                prefs.prefs.edit().putLong(key, value).commit();
            }
        } else if (type == 5) {
            DownloadPrefs prefs = DownloadPrefs.getInstance();
            String key = values.getAsString(keyColumn);
            Float value = values.getAsFloat(valueColumn);
            if (prefs.prefs != null && !TextUtils.isEmpty(key)) {
                prefs.prefs.edit().putFloat(key, value).commit();
            }
        }
        // Returns 1 whether or not anything was written.
        return 1;
    }
}
