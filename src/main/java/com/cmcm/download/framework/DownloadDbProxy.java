/*
 * Wraps the download content provider behind static helpers that read and write rows of
 * DownloadContract.CONTENT_URI. Writers (pause, resume, status, delete, update) build
 * ContentValues and call ContentResolver.update or delete on a row Uri. Pause and resume also read
 * the row's extra JSON through getItemExtra and record a user_op flag in it, which resumeAll later
 * reads. Readers query with the shared projection from getProjection and turn each row into a
 * DownloadState in readItems, which maps status and control to a state number and can delete rows
 * whose file no longer exists. Many methods fall back to the context held by DownloadManager2 when
 * given a null context.
 */
package com.cmcm.download.framework;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.DownloadManager2;
import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DownloadDbProxy {
    /**
     * Returns true only when the provider reports at least one deleted row; a null Uri, an
     * unavailable context or a zero count give false.
     */
    public static boolean deleteItem(Context context, Uri uri) {
        int deletedCount;
        // With no context from the caller, the one held by DownloadManager2 is used; if that is
        // also null the call does nothing.
        if (context == null) {
            DownloadManager2.getInstance();
            context = DownloadManager2.getContext();
            if (context == null) {
                return false;
            }
        }
        if (uri == null) {
            return false;
        }
        ContentResolver cr = context.getContentResolver();
        deletedCount = cr.delete(uri, null, null);
        if (deletedCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Marks the row with control 1, which readItems maps to state 4 unless its status counts as
     * installed, success or error. For a user pause, user_op 1 is also written into the row's
     * extra JSON, but only when the row already has a non-empty extra, so rows without extra keep
     * no record of the pause.
     */
    public static void pauseItem(Context context, Uri uri, boolean isUserPauseOp) {
        if (context == null) {
            DownloadManager2.getInstance();
            context = DownloadManager2.getContext();
            if (context == null) {
                return;
            }
        }
        if (uri == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();

        contentValues.put("control", 1);
        if (isUserPauseOp) {
            String ext = getItemExtra(context, uri);
            if (!TextUtils.isEmpty(ext)) {
                ext = DownloadUtils.putJsonInt(ext, "user_op", 1);
                contentValues.put("extra", ext);
            }
        }
        ContentResolver cr = context.getContentResolver();
        cr.update(uri, contentValues, null, null);
    }

    /**
     * Clears control, stores the Wi-Fi-only choice and sets status 190, the same status resumeAll
     * writes. user_op 2 is merged into a non-empty extra, so a later resumeAll(context, false)
     * picks this row up again.
     */
    public static void resumeItem(Context context, Uri uri, boolean isWifiOnly) {
        if (context == null) {
            DownloadManager2.getInstance();
            context = DownloadManager2.getContext();
        }
        if (context == null || uri == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();

        contentValues.put("control", 0);
        // readItems reads this column back as an int and treats only 1 as Wi-Fi-only.
        contentValues.put("only_wifi", isWifiOnly);
        contentValues.put("status", 190);

        String ext = getItemExtra(context, uri);
        if (!TextUtils.isEmpty(ext)) {
            ext = DownloadUtils.putJsonInt(ext, "user_op", 2);
            contentValues.put("extra", ext);
        }

        ContentResolver cr = context.getContentResolver();
        cr.update(uri, contentValues, null, null);
    }

    /**
     * Writes only the status column; control and extra are left as they are, so a row with control
     * 1 still maps to state 4 in readItems unless the new status counts as installed, success or
     * error.
     */
    public static void setItemStatus(Context context, Uri uri, int status) {
        if (context == null) {
            DownloadManager2.getInstance();
            context = DownloadManager2.getContext();
        }
        if (context == null || uri == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        ContentResolver cr = context.getContentResolver();
        cr.update(uri, contentValues, null, null);
        Log.i("GMDLDMGR", String.format("DownloadDBProxy.setItemStatus : %d", status));
    }

    /**
     * Returns every row of CONTENT_URI as a DownloadState, in the provider's default order since
     * no sort order is passed. Returns null, not an empty list, when there is no context, no rows
     * or the query throws; rows with missing files are not deleted here because filter is false.
     */
    public static List<DownloadState> queryAllItems(Context context) {
        List<DownloadState> items = null;
        if (context == null) {
            DownloadManager2.getInstance();
            context = DownloadManager2.getContext();
            if (context == null) {
                return null;
            }
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, getProjection(), null, null, null
            );
            items = readItems(cursor, false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Shared by every query here; readItems looks columns up by these names, so any column it
     * reads must also be listed here.
     */
    private static String[] getProjection() {
        return new String[] {
                "_id",
                "current_bytes",
                "total_bytes",
                "_data",
                "control",
                "status",
                "extra",
                "title",
                "apkid",
                "uri",
                "mimetype",
                "visibility",
                "only_wifi"
        };
    }

    /**
     * Turns each cursor row into a DownloadState and returns null for a null or empty cursor. When
     * filter is true, rows whose _data path names a file that no longer exists are still returned,
     * but they are deleted from the provider only after the loop has read every row.
     */
    private static List<DownloadState> readItems(Cursor cursor, boolean filter) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        List<DownloadState> items = new ArrayList<DownloadState>(cursor.getCount());
        List<Uri> toRemoveFiles = new ArrayList<Uri>();
        while (cursor.moveToNext()) {
            int column;

            column = cursor.getColumnIndex("status");
            int status = cursor.getInt(column);

            column = cursor.getColumnIndex("_id");
            int downloadId = cursor.getInt(column);

            column = cursor.getColumnIndex("total_bytes");
            long total = cursor.getLong(column);

            column = cursor.getColumnIndex("current_bytes");
            long current = cursor.getLong(column);

            // The item Uri is rebuilt from CONTENT_URI and _id rather than taken from the query
            // Uri, so a single-row query yields the same form of Uri as a table query.
            Uri itemUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId);

            column = cursor.getColumnIndex("_data");
            String fileName = cursor.getString(column);

            column = cursor.getColumnIndex("control");
            int control = cursor.getInt(column);

            column = cursor.getColumnIndex("extra");
            String extra = cursor.getString(column);

            column = cursor.getColumnIndex("title");
            String title = cursor.getString(column);


            column = cursor.getColumnIndex("apkid");
            String apkid = cursor.getString(column);

            column = cursor.getColumnIndex("uri");
            String url = cursor.getString(column);

            column = cursor.getColumnIndex("mimetype");
            String mimeType = cursor.getString(column);

            column = cursor.getColumnIndex("visibility");
            int visible = cursor.getInt(column);
            // Visibility 0 means public; any other value gives false.
            boolean isForPublic = false;
            if (visible == 0) {
                isForPublic = true;
            }

            // Unlike the other lookups this throws IllegalArgumentException when only_wifi is
            // missing; every caller catches Throwable, so the whole read then ends as null or as
            // state 0.
            column = cursor.getColumnIndexOrThrow("only_wifi");
            int wifi = cursor.getInt(column);
            boolean isWifiOnly = false;
            if (wifi == 1) {
                isWifiOnly = true;
            }

            // Rows whose downloaded file is gone are removed after the scan.
            if(!TextUtils.isEmpty(fileName) && filter) {
                File file = new File(fileName);
                if(!file.exists()) {
                    toRemoveFiles.add(itemUri);
                }
            }

            DownloadState item;
            // The order of these checks decides the state. Installed, success and error statuses
            // win over control == 1, so a row with control 1 and a success status maps to state 3.
            // Status 192 is only tested after the waiting check.
            if (DownloadContract.isStatusInstalled(status)) {
                item = new DownloadState(8);
            } else if (DownloadContract.isStatusSuccess(status)) {
                item = new DownloadState(3);
                item.uri = itemUri;
                item.path = fileName;
            } else if (DownloadContract.isStatusError(status)) {
                item = new DownloadState(5);
                item.uri = itemUri;
                item.code = status;
            } else if (control == 1) {
                item = new DownloadState(4).update(itemUri, current, total);
            } else if (DownloadContract.isStatusWaiting(status)) {
                item = new DownloadState(7).update(itemUri, current, total);
            } else if (192 == status) {
                item = new DownloadState(1).update(itemUri, current, total);
            } else {
                item = new DownloadState(2).update(itemUri, current, total);
            }

            // These assignments overwrite what the branch set, so every item carries its uri, the
            // raw status in code, and the loaded and total byte counts, whatever its state.
            item.total = total;
            item.loaded = current;
            item.extra = extra;
            item.title = title;
            item.fileKey = apkid;
            item.uri = itemUri;
            item.url = url;
            item.visible = isForPublic;
            item.wifiOnly = isWifiOnly;
            item.code = status;
            item.tag = mimeType;

            items.add(item);
        }

        // Deletion uses DownloadManager2's context, not the one the query came from; deleteItem
        // returns false without deleting when that context is null.
        for (Uri delUri : toRemoveFiles) {
            DownloadManager2.getInstance();
            DownloadDbProxy.deleteItem(DownloadManager2.getContext(), delUri);
        }

        return items;
    }

    /**
     * Matches the url argument against the uri column. Returns the first matching row, or null
     * when the context or url is empty, nothing matches or the query throws; duplicates are
     * logged, and which one comes first is left to the provider's default order.
     */
    public static DownloadState queryItemByUri(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        List<DownloadState> items = null;
        Cursor cursor = null;
        try {
            String where = "uri=?";
            String args[] = new String[]{url};

            cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, getProjection(), where, args, null
            );
            items = readItems(cursor, false);
            if(items == null || items.size() == 0) {
                return null;
            }

            if(items.size() > 1) {
                Log.e("GMDLDMGR", "more than 1 download with same url.");
            }

            return items.get(0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Queries the given row Uri directly and returns its first item, or null. There is no fallback
     * to DownloadManager2's context here, so a null context always gives null.
     */
    public static DownloadState queryItem(Context context, Uri uri) {
        if (context == null) {
            return null;
        }

        List<DownloadState> items = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, getProjection(), null, null, null);
            items = readItems(cursor, false);

            if(items == null || items.size() == 0) {
                return null;
            }
            return items.get(0);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up by url only, with filter true, so a match whose file is gone is deleted from the
     * provider and still returned.
     */
    public static DownloadState findItemByUri(Context context, String url) {
        return DownloadDbProxy.findItemByApkidAndUri(context, url, "", true);
    }

    public static DownloadState findItemByApkid(Context context, String apkid, boolean filter) {
        return DownloadDbProxy.findItemByApkidAndUri(context, "", apkid, filter);
    }

    /**
     * Never returns null: a missing context, two empty keys, no match or a failed query all give a
     * new DownloadState(0), and only the first matching row is used.
     */
    private static DownloadState findItemByApkidAndUri(Context context, String url, String apkid, boolean filter) {
        DownloadState state = null;
        if (context == null) {
            DownloadManager2.getInstance();
            context = DownloadManager2.getContext();
            if (context == null) {
                return new DownloadState(0);
            }
        }
        if (TextUtils.isEmpty(apkid) && TextUtils.isEmpty(url)) {
            return new DownloadState(0);
        }

        Cursor cursor = null;
        List<DownloadState> items = null;

        String where;
        String params[];
        // Example: url set and apkid empty selects by uri only; apkid set and url empty selects by
        // apkid only; both set requires both columns to match.
        if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(apkid)) {
            where = "uri = ?";
            params = new String[]{url};
        } else if (!TextUtils.isEmpty(apkid) && TextUtils.isEmpty(url)) {
            where = "apkid = ?";
            params = new String[]{apkid};
        } else {
            where = "apkid=? and uri=? ";

            params = new String[]{apkid, url};
        }
        try {
            cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, getProjection(), where, params, null
            );
            items = readItems(cursor, filter);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (items != null && items.size() > 0) {
            state = items.get(0);
        }
        return state != null ? state : new DownloadState(0);
    }

    /**
     * Skips state 3 items. With ignoreUserOp every other item goes to resumeItem, which also
     * rewrites only_wifi and extra. Without it, only items whose extra holds user_op 2 are
     * resumed, and only control and status are written, so their stored Wi-Fi choice and extra
     * stay as they were.
     */
    public static void resumeAll(Context context, boolean ignoreUserOp) {
        List<DownloadState> items = queryAllItems(context);
        if (items == null) {
            return;
        }
        for (DownloadState item : items) {
            if (item == null) {
                return;
            }

            if(item.state == 3) {
                continue;
            }

            if (ignoreUserOp) {
                resumeItem(context, item.uri, item.wifiOnly);
            } else if (!TextUtils.isEmpty(item.extra)
                    && DownloadUtils.getJsonInt(item.extra, "user_op", -1) == 2) {
                // Only items the user resumed earlier are queued again.
                Uri itemUri = item.uri;
                // resumeItem is not used here since it would also overwrite only_wifi and extra,
                // so the same context fallback is repeated inline.
                Context ctx = context;
                if (ctx == null) {
                    DownloadManager2.getInstance();
                    ctx = DownloadManager2.getContext();
                }
                if (ctx != null && itemUri != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("control", 0);
                    contentValues.put("status", 190);
                    ctx.getContentResolver().update(itemUri, contentValues, null, null);
                }
            }
        }
    }

    /**
     * Pauses every row, finished ones included; with isUserPauseOp each pauseItem call first
     * re-queries that row's extra, adding one query per item.
     */
    public static void pauseAll(Context context, boolean isUserPauseOp) {
        List<DownloadState> items = queryAllItems(context);
        if (items == null) {
            return;
        }
        for (DownloadState item : items) {
            if (item == null) {
                return;
            }
            pauseItem(context, item.uri, isUserPauseOp);
        }
    }

    /**
     * Fetches the row's current extra JSON through queryItem; returns null when no context is
     * available, the Uri is null or the row is not found, and callers then skip writing user_op.
     */
    private static String getItemExtra(Context context, Uri uri) {
        if (context == null) {
            DownloadManager2.getInstance();
            context = DownloadManager2.getContext();
        }
        if (context == null || uri == null) {
            return null;
        }

        DownloadState item = queryItem(context, uri);
        if (item == null) return null;

        return item.extra;
    }

    /**
     * Returns true whenever the update is issued, even if the provider changed no rows; only a
     * null context or Uri gives false, with no fallback to DownloadManager2.
     */
    public static boolean updateItem(Context context, Uri uri, ContentValues values) {
        if (context == null || uri == null) {
            return false;
        }

        context.getContentResolver().update(uri, values, null, null);
        return true;
    }

}
