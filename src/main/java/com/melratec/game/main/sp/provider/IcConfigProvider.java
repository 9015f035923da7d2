/*
 * Lets other processes reach ConfigStore through a content URI whose first path segment names the
 * store file. Reads use getType, with the key as the last segment. Writes use insert, with the key
 * and value in ContentValues. query returns a cursor over the keys in the projection.
 */
package com.melratec.game.main.sp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.log.AppLog;

public class IcConfigProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.melratec.game.cn.config");

    @Override
    public boolean onCreate() {
        AppLog.info("IcConfigProvider", "onCreate");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String prefName = uri.getPathSegments().get(0);

        return ConfigStore.getInstance(getContext(), prefName).createCursor(projection);
    }

    @Override
    public String getType(Uri uri) {
        // for data query
        String key = uri.getLastPathSegment();

        // For .../pref_game/ever_show_gift_box, segment 0 is the store and the last segment is the
        // key; the value comes back as the type string, with no cursor.
        String prefName = uri.getPathSegments().get(0);

        return ConfigStore.getInstance(getContext(), prefName).getData(key);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String key = (String) values.get("config_key");
        String value = (String) values.get("config_value");

        String prefName = uri.getPathSegments().get(0);
        ConfigStore.getInstance(getContext(), prefName).setData(key, value);

        // Observers of the URI are notified only when this one key changes.
        if (key.equals("unhandled_app_list")) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // not implemented
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // not implemented
        return 0;
    }

}
