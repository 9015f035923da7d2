package com.cmcm.download.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.download.framework.DownloadService;

/**
 * The downloads table behind {@link DownloadContract#CONTENT_URI}. Inserts and updates start
 * {@link DownloadService}, and every change notifies CONTENT_URI so the service and the monitor
 * see it.
 */
public final class DownloadProvider extends ContentProvider {
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD_ID = 2;
    private static UriMatcher uriMatcher;

    private SQLiteOpenHelper dbHelper;

    public static synchronized void initUriMatcher() {
        if (uriMatcher != null) {
            return;
        }
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(DownloadContract.AUTHORITY, DownloadContract.TABLE, DOWNLOADS);
        matcher.addURI(DownloadContract.AUTHORITY, DownloadContract.TABLE + "/#", DOWNLOAD_ID);
        uriMatcher = matcher;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DownloadContract.TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, no_integrity INTEGER DEFAULT 0, hint TEXT,"
                    + " _data TEXT, apkid TEXT, mimetype TEXT, destination INTEGER DEFAULT 0,"
                    + " visibility INTEGER DEFAULT 0, control INTEGER DEFAULT 0, status INTEGER DEFAULT 190,"
                    + " numfailed INTEGER DEFAULT 0, method INTEGER DEFAULT 0, lastmod BIGINT,"
                    + " notificationpackage TEXT, notificationclass TEXT, notificationextras TEXT, cookiedata TEXT,"
                    + " useragent TEXT, referer TEXT, total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0,"
                    + " etag TEXT, scanned INTEGER DEFAULT 0, extra TEXT, only_wifi INTEGER DEFAULT 0,"
                    + " title TEXT, icon_url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DownloadContract.TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        initUriMatcher();
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    // A single-row uri narrows the selection to its _id, given as the first argument.
    private static String whereWithId(Uri uri, String selection) {
        initUriMatcher();
        int match = uriMatcher.match(uri);
        if (match == DOWNLOAD_ID) {
            return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
        }
        if (match != DOWNLOADS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return selection;
    }

    private static String[] argsWithId(Uri uri, String[] selectionArgs) {
        if (uriMatcher.match(uri) != DOWNLOAD_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DownloadContract.TABLE, projection, whereWithId(uri, selection), argsWithId(uri, selectionArgs),
                null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        initUriMatcher();
        return uriMatcher.match(uri) == DOWNLOAD_ID ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        initUriMatcher();
        if (uriMatcher.match(uri) != DOWNLOADS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("status")) {
            row.put("status", 190);
        }
        row.put("lastmod", System.currentTimeMillis());
        long id = dbHelper.getWritableDatabase().insert(DownloadContract.TABLE, null, row);
        if (id < 0) {
            return null;
        }
        startService();
        Uri rowUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        notifyChange(rowUri);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(DownloadContract.TABLE, values, whereWithId(uri, selection),
                argsWithId(uri, selectionArgs));
        if (count > 0) {
            // A change of control or status may need a thread; the service's scan decides.
            if (values.containsKey("control") || values.containsKey("status")) {
                startService();
            }
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(DownloadContract.TABLE, whereWithId(uri, selection),
                argsWithId(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void startService() {
        Context context = getContext();
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
