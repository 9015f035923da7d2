/*
 * Reports whether a WebView cache database appears cleared: false when the database file exists
 * under the app's data path, and otherwise the result of opening a private database.
 */
package com.cmcm.ad.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class WebViewCacheUtils {

    public static boolean isWebViewCacheCleared(Context context) {
        File dbFile = new File("/data/data/"
                + context.getPackageName() + "/databases/webviewCache.db");
        if (dbFile.exists()) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase(
                    "",
                    Context.MODE_PRIVATE, null);
            // Reaching this point means the file was absent. True is returned only if opening
            // gives null, and an exception also counts as cleared. The finally block closes any
            // database that was opened.
            return db == null;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
