/*
 * Handles notification-driven broadcasts for downloads, dispatching on the action string. WAKEUP
 * starts DownloadService; OPEN and RETRY read one download row from the intent's data URI, hide it
 * if it is completed and visible, cancel its notification, and then either open the finished file
 * or delete the row and request the same download again. LIST hides whole groups of rows by status
 * range and launches a fixed download manager activity, while HIDE only clears the visibility
 * flag, either for a status range or for the single row. Every change goes through the content
 * resolver using the columns status, visibility, _data, mimetype, apkid, uri, hint, total_bytes
 * and extra.
 */
package com.cmcm.download.framework;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.DownloadManager2;
import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.util.DLogger;
import com.cmcm.download.util.DebugFlags;
import com.cmcm.download.util.DownloadUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Handles the wakeup, open, retry, list and hide actions for downloads.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are dropped, so every later equals() call can rely on a
        // non-null action.
        if(TextUtils.isEmpty(intent.getAction()))
            return;

        if (intent.getAction().equals("android.intent.action.cm_DOWNLOAD_WAKEUP")) {
            if (DebugFlags.DEBUG)
                Log.v("CMDownloadManager", "Receiver retry");
            // The wakeup action does no work itself; it only starts DownloadService with an
            // explicit intent and no extras.
            context.startService(new Intent(context, DownloadService.class));
        } else if (intent.getAction()
                .equals("android.intent.action.cm_DOWNLOAD_OPEN")
                || intent.getAction().equals(
                "android.intent.action.cm_DOWNLOAD_RETRY")) {
            if (DebugFlags.DEBUG) {
                if (intent.getAction().equals(
                        "android.intent.action.cm_DOWNLOAD_OPEN"))
                    Log.v("CMDownloadManager", "Receiver open for "
                            + intent.getData());
                else
                    Log.v("CMDownloadManager", "Receiver list for "
                            + intent.getData());
            }
            // The data URI names a single download row; OPEN and RETRY both read its columns from
            // this one query.
            Uri contentUri = intent.getData();
            Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            try {
                // A null cursor or a URI matching no row ends the branch without cancelling any
                // notification; the finally block still closes whatever cursor was returned.
                if (cursor != null && cursor.moveToFirst()) {
                    int statusColumn = cursor.getColumnIndexOrThrow("status");
                    int vibilityColumn = cursor.getColumnIndexOrThrow("visibility");
                    int status = cursor.getInt(statusColumn);
                    int visibility = cursor.getInt(vibilityColumn);
                    // A completed row that is still visible (visibility 1) is switched to 0 before
                    // either action runs, so acting on the notification also hides the entry; rows
                    // in other states keep their visibility.
                    if (DownloadContract.isStatusCompleted(status) && visibility == 1) {
                        Context mContext = context;
                        if (mContext == null) {
                            // Falls back to the download manager's stored context only when the
                            // receiver's context is null.
                            mContext = DownloadManager2.getInstance().getContext();
                        }
                        if (mContext != null && contentUri != null) {
                            ContentValues values = new ContentValues();
                            values.put("visibility", 0);
                            mContext.getContentResolver().update(contentUri, values, null, null);
                        }
                    }

                    // OPEN with a file on disk hands it to a viewer; OPEN with a missing file
                    // behaves like RETRY except that nothing is deleted from disk; an empty path
                    // does neither.
                    if (intent.getAction().equals("android.intent.action.cm_DOWNLOAD_OPEN")) {
                        // remove notification
                        NotificationManager manager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null)
                            manager.cancel((int) ContentUris.parseId(intent.getData()));

                        // open
                        {
                            int pathColumn = cursor.getColumnIndexOrThrow("_data");
                            int mimeTypeColumn = cursor.getColumnIndexOrThrow("mimetype");

                            String path = cursor.getString(pathColumn);
                            String mimeType = cursor.getString(mimeTypeColumn);
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    // A bare path such as /sdcard/a.apk parses with no scheme, so
                                    // it is rebuilt as a file: URI; a path that already carries a
                                    // scheme is used as parsed.
                                    Uri fileUri = Uri.parse(path);
                                    if (fileUri.getScheme() == null) {
                                        fileUri = Uri.fromFile(new File(path));
                                    }
                                    Intent localIntent = new Intent(Intent.ACTION_VIEW);
                                    localIntent.setDataAndType(fileUri, mimeType);
                                    // NEW_TASK is required because a broadcast receiver's context
                                    // is not an Activity.
                                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // If no installed app handles this URI and MIME type, the
                                    // exception is swallowed and the tap does nothing.
                                    try {
                                        context.startActivity(localIntent);
                                    } catch (ActivityNotFoundException ex) {
                                    }
                                }
                                // 文件不存在的重新下载行为
                                else {
                                    // The row's values are read into locals before the row is
                                    // deleted below, because they are needed to request the
                                    // download again.
                                    int appIDColumn = cursor
                                            .getColumnIndexOrThrow("apkid");
                                    int requestUriColumn = cursor
                                            .getColumnIndexOrThrow("uri");
                                    int titleColumn = cursor
                                            .getColumnIndexOrThrow("hint");
                                    int fullpathColumn = cursor
                                            .getColumnIndexOrThrow("total_bytes");
                                    int extraColumn = cursor.getColumnIndexOrThrow("extra");

                                    String appId = cursor.getString(appIDColumn);
                                    String download_url = cursor.getString(requestUriColumn);
                                    String mIconUrl = cursor.getString(titleColumn);
                                    long total_bytes = cursor.getLong(fullpathColumn);
                                    String strExtra = cursor.getString(extraColumn);

                                    // remove current downloading item
                                    context.getContentResolver().delete(
                                            intent.getData(), null, null);

                                    // Boolean.valueOf(String) is true only for the text "true",
                                    // ignoring case; null or any other text gives false.
                                    Boolean forceResume = Boolean.valueOf(DownloadUtils.getJsonString(strExtra, "force_resume_download"));

                                    // Arguments: the hint column, apkid, uri, the icon_url from
                                    // the extra JSON, the force flag and the size in whole
                                    // megabytes; for example 52,428,800 total bytes become 50, and
                                    // anything under 1,048,576 bytes becomes 0 because integer
                                    // division truncates.
                                    DownloadUtils.handleDownloadClick(mIconUrl, appId, download_url,
                                            DownloadUtils.getJsonString(strExtra, "icon_url"),forceResume,
                                            (int) (total_bytes / (1024 * 1024)));

                                }
                            }
                        }
                    } else if (intent.getAction().equals("android.intent.action.cm_DOWNLOAD_RETRY")) {
                        // retry
                        // remove notification
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null) {
                            // Same row-id-to-notification-id mapping as in the OPEN branch.
                            manager.cancel((int) ContentUris.parseId(intent.getData()));
                        }

                        // delete file
                        int pathColumn = cursor
                                .getColumnIndexOrThrow("_data");
                        String path = cursor.getString(pathColumn);
                        // The file at _data is deleted first, whether or not it was complete; an
                        // empty path or an already missing file skips this step.
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists())
                                file.delete();
                        }

                        {
                            // From here RETRY repeats the OPEN missing-file steps exactly: capture
                            // the columns, delete the row, then call handleDownloadClick with the
                            // size in megabytes.
                            int appIDColumn = cursor
                                    .getColumnIndexOrThrow("apkid");
                            int requestUriColumn = cursor
                                    .getColumnIndexOrThrow("uri");
                            int titleColumn = cursor
                                    .getColumnIndexOrThrow("hint");
                            int fullpathColumn = cursor
                                    .getColumnIndexOrThrow("total_bytes");
                            int extraColumn = cursor.getColumnIndexOrThrow("extra");

                            String appId = cursor.getString(appIDColumn);
                            String download_url = cursor.getString(requestUriColumn);
                            String mIconUrl = cursor.getString(titleColumn);
                            long total_bytes = cursor.getLong(fullpathColumn);
                            String strExtra = cursor.getString(extraColumn);

                            // remove current downloading item
                            context.getContentResolver().delete(
                                    intent.getData(), null, null);

                            Boolean forceResume = Boolean.valueOf(DownloadUtils.getJsonString(strExtra, "force_resume_download"));
                            DownloadUtils.handleDownloadClick(mIconUrl, appId, download_url,
                                    DownloadUtils.getJsonString(strExtra, "icon_url"),forceResume,
                                    (int) (total_bytes / (1024 * 1024)));

                        }

                    }

                }
            } finally {
                // Closing in finally releases the cursor even when getColumnIndexOrThrow throws
                // for a missing column.
                if (cursor != null)
                    cursor.close();
            }
        } else if (intent.getAction().equals(
                "android.intent.action.cm_DOWNLOAD_LIST")) {
            // type selects which rows to hide in bulk: 1 targets status 400 to 599, 2 targets
            // status 200 to 299, and any other value, including the default 0, hides nothing but
            // still opens the activity.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The intent's data URI supplies the notification id here too.
                if (manager != null)
                    manager.cancel((int) ContentUris.parseId(intent.getData()));

                ContentValues values = new ContentValues();
                values.put("visibility", 0);
                // A single update clears visibility on every matching row at once, not only on the
                // row named by the data URI.
                context.getContentResolver().update(
                        DownloadContract.CONTENT_URI,
                        values,
                        "(status >= 400 AND status < 600)", null);
            } else if (type == 2) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null)
                    manager.cancel((int) ContentUris.parseId(intent.getData()));

                ContentValues values = new ContentValues();
                values.put("visibility", 0);
                context.getContentResolver().update(
                        DownloadContract.CONTENT_URI,
                        values,
                        "(status >= 200 AND status < 300)", null);
            }

            // The activity launch runs for every type, after the bulk update if there was one.
            Context mContext = context;
            if (mContext != null) {
                // start download manager activity
                Intent localIntent = new Intent("android.intent.action.MAIN");
                // Passes an extra named src holding the byte value 2.
                localIntent.putExtra("src", (byte) 2);
                // Receiver contexts are normally not Activities, so NEW_TASK is added; without it
                // startActivity from a non-Activity context throws.
                if (!(mContext instanceof Activity)) {
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                localIntent.addCategory("android.intent.category.LAUNCHER");
                // The explicit component fixes the target activity by package and class name, so
                // the action and category take no part in choosing it.
                localIntent.setComponent(new ComponentName("com.cmcm.gamemaster", "com.cm.game.manage.AppDownloadManagerActivity"));
                context.startActivity(localIntent);
            }
        } else if (intent.getAction().equals(
                "android.intent.action.cm_DOWNLOAD_HIDE")) {

            if (DebugFlags.DEBUG)
                Log.v("CMDownloadManager", "Receiver hide for " + intent.getData());

            // HIDE uses the same type values as LIST but changes only visibility: it cancels no
            // notification and launches nothing.
            int type = intent.getIntExtra("type", 0);

            DLogger.logError("DownloadReceiver", "Receiver hide for " + intent.getData() + ", type = " + type);

            // Bulk hide of rows with status 400 to 599; an update count of zero is logged, which
            // also happens when no row matched.
            if (type == 1) {
                ContentValues values = new ContentValues();
                values.put("visibility", 0);
                int result = context.getContentResolver()
                        .update(
                                DownloadContract.CONTENT_URI,
                                values,
                                "(status >= 400 AND status < 600)", null);

                if (result <= 0) {
                    DLogger.logError("DownloadReceiver", "result = " + result);
                }

            } else if (type == 2) {
                // Bulk hide of rows with status 200 to 299, logged the same way when nothing
                // changed.
                ContentValues values = new ContentValues();
                values.put("visibility", 0);
                int result = context.getContentResolver()
                        .update(
                                DownloadContract.CONTENT_URI,
                                values,
                                "(status >= 200 AND status < 300)", null);

                if (result <= 0) {
                    DLogger.logError("DownloadReceiver", "result = " + result);
                }
            } else {
                // Any other type hides just the row named by the data URI, and only when it is
                // completed and still visible, mirroring the check in OPEN and RETRY.
                Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null,
                        null);
                try {
                    if (cursor != null) {
                        DLogger.logError("DownloadReceiver", "cursor is not null");
                        // An empty cursor leaves the row untouched; only the non-null cursor is
                        // logged in that case.
                        if (cursor.moveToFirst()) {
                            int statusColumn = cursor
                                    .getColumnIndexOrThrow("status");
                            int vibilityColumn = cursor
                                    .getColumnIndexOrThrow("visibility");
                            int status = cursor.getInt(statusColumn);
                            int vibility = cursor.getInt(vibilityColumn);
                            DLogger.logError("DownloadReceiver", "cursor is not empty,visibility = " + vibility + ",status = " + status);
                            if (DownloadContract.isStatusCompleted(status)
                                    && vibility == 1) {
                                ContentValues values = new ContentValues();
                                values.put("visibility", 0);
                                // Updates by the row's own URI, so no selection is needed; a count
                                // of zero or less is logged.
                                int result = context.getContentResolver().update(
                                        intent.getData(), values,
                                        null, null);

                                if (result <= 0) {
                                    DLogger.logError("DownloadReceiver", "result = " + result);
                                }
                            }
                        }
                    }
                } finally {
                    // The cursor is closed even when a column lookup throws.
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
    }




}
