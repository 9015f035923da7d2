/*
 * Content provider over a per-user SQLite score database reached through VsScoreDBHolder. query,
 * insert, update and delete all act on the single OPPONENT_VS_SCORE table, whatever the URI path.
 * Each of them returns null or 0, with a debug log, when the database handle is null or closed.
 * query registers the URI for change notifications, and delete and update send them.
 */
package com.melratec.game.main.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.util.Log;

import com.drarivik.log.AppLog;

public class VsOpponentDBProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.melratec.game.cn.vsopponent");
    private VsScoreDBHolder scoreStore;

    public static Uri getVsScoreUri() {
        // The score URI is CONTENT_URI with "/vsscore" appended. The manager uses it for every
        // call.
        return Uri.parse( CONTENT_URI + "/vsscore");
    }

    @Override
    public boolean onCreate() {
        // The holder reads the current user id when it is built, so the database file is chosen
        // once, here, for the provider's lifetime.
        scoreStore = new VsScoreDBHolder();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = scoreStore.getReadableDb();
        if (db != null && db.isOpen()) {
            if (AppLog.isDebugEnabled()) {
                Log.d("VsOpponentDBProvider", "query:uri:" + uri);
            }

            Cursor c = null;
            c = db.query(VsScoreOpenHelper.TABLE_VS_SCORE, projection, selection, selectionArgs, null, null,
                    sortOrder);
            if (c != null) {
                // Lets the returned cursor be told when notifyChange is later fired for this URI.
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return c;
        } else {
            if (AppLog.isDebugEnabled()) {
                Log.d("VsOpponentDBProvider", "query failed cause by null db");
            }
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = scoreStore.getWritableDb();
        if (db != null && db.isOpen()) {
            if (AppLog.isDebugEnabled()) {
                Log.d("VsOpponentDBProvider", "insert: " + values.toString());
            }
            // With uid as primary key, CONFLICT_REPLACE makes an insert for an existing uid
            // replace that row rather than fail. SQLite reports a failure as -1.
            final long rowId = db.insertWithOnConflict(VsScoreOpenHelper.TABLE_VS_SCORE,
                        null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                return null;
            }
            // Appends the row id to the score URI, so row 5 becomes ".../vsscore/5".
            return Uri.withAppendedPath(getVsScoreUri(), String.valueOf(rowId));
        } else {
            if (AppLog.isDebugEnabled()) {
                Log.d("VsOpponentDBProvider", "insert failed cause by null db");
            }
            return null;
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return -1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = scoreStore.getReadableDb();
        if (db != null && db.isOpen()) {
            if (AppLog.isDebugEnabled()) {
                Log.d("VsOpponentDBProvider", "delete: ");
            }
            int affectedRows = db.delete(VsScoreOpenHelper.TABLE_VS_SCORE, selection, selectionArgs);
            // Observers are notified only when at least one row was removed.
            if (affectedRows > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return affectedRows;
        } else {
            if (AppLog.isDebugEnabled()) {
                Log.d("VsOpponentDBProvider", "delete failed cause by null db");
            }

            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        try {
            SQLiteDatabase db = scoreStore.getWritableDb();
            if (db != null && db.isOpen()) {
                if (AppLog.isDebugEnabled()) {
                    Log.d("VsOpponentDBProvider", "update: ");
                }
                int affectedRows = db.update(VsScoreOpenHelper.TABLE_VS_SCORE, values, selection, selectionArgs);
                // Notifies even when no row matched.
                getContext().getContentResolver().notifyChange(uri, null);
                return affectedRows;
            } else {
                if (AppLog.isDebugEnabled()) {
                    Log.d("VsOpponentDBProvider", "update failed cause by null db");
                }
                return 0;
            }
        } catch (SQLiteDiskIOException sqliteException) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
