/*
 * DownloadManager helpers for a download tracked by a GiftAd: cancel it, watch its progress, and
 * open the package installer once it has finished. Each step finds the download by the request id
 * stored in the GiftAd. The system service comes from GameSdk's application context.
 * monitorDownload reports through DownloadListener2. installApk acts only on a finished download
 * whose file is still on disk.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import app.sdk.GameSdk;

import java.io.File;

public class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * volatile so a thread that skips the lock in getInstance never sees a partly built instance.
     */
    private static volatile DownloadHelper instance;

    public static DownloadHelper getInstance() {
        // Double-checked locking: the second null test stops two threads that both passed the
        // first test from each creating an instance.
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Progress goes to 0 before the entry is removed. DownloadManager.remove also stops the
     * download and deletes any partial or complete file. When getSystemService returns null,
     * neither step happens.
     */
    public static void cancelDownload(GiftAd adObj) {
        Context context = GameSdk.getInstance().appContext;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            adObj.setAdProgress(0);
            downloadManager.remove(adObj.getDownloadRequestId());
        }
    }

    /**
     * Callbacks for monitorDownload, each given the GiftAd passed to it. Progress may fire many
     * times per call, and success or failure fires at most once.
     */
    public interface DownloadListener2 {
        void onDownloadSuccess(GiftAd adObj);

        void onDownloadProgress(GiftAd adObj);

        void onDownloadFailed(GiftAd adObj);
    }

    /**
     * Blocks the calling thread and queries the download row over and over. It stops when the row
     * reports success or failure, or when a query throws.
     */
    static void monitorDownload(GiftAd adObj, long downId, DownloadManager downloadManager, DownloadListener2 listener) {
        boolean downloading = true;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downId);
        while (downloading) {
            try {
                Cursor cursor = downloadManager.query(query);
                // A null or empty cursor triggers no callback, and the loop queries again.
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        // Paused and pending produce no callback, and polling continues.
                        case DownloadManager.STATUS_PAUSED:
                            break;
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int so_far = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // Percent from the two byte counts, truncated: 512 of 2048 bytes gives
                            // 0.25 * 100 = 25. A total that is not above 0 keeps the previous
                            // progress, but the listener is still called.
                            if (totalBytes > 0) {
                                adObj.setAdProgress((int) ((so_far * 1.0f / totalBytes) * 100f));
                            }
                            listener.onDownloadProgress(adObj);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            downloading = false;//完成
                            listener.onDownloadSuccess(adObj);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloading = false;//失败
                            listener.onDownloadFailed(adObj);
                            break;

                    }
                }
                // Closed on every pass, because each iteration opens a new cursor.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // Any exception ends monitoring without calling the listener, so neither success
                // nor failure is reported.
                e.printStackTrace();
                break;
            }
        }
    }


    /**
     * Does nothing unless the stored download exists, has a successful status and its file is
     * still present. Only then does it open the system installer for that file.
     */
    public static void installApk(GiftAd adObj) {
        Context context = GameSdk.getInstance().appContext;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = adObj.getDownloadRequestId();
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Uri uri = null;
                    // The local URI column holds a file URI, and its path is used to check that
                    // the file still exists.
                    File apkFile = new File(Uri.parse(localUri).getPath());
                    if (apkFile.exists()) {  //判断是否下载完成
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context, "com.melratec.game.fileprovide", apkFile);
                        } else {
                            uri = Uri.parse(localUri);
                        }
                        Intent intent = new Intent();
                        // Needed because the activity is started from the application context
                        // rather than from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Lets the installer read the content URI. The older file URI path
                            // does not need it.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // The package-archive MIME type makes ACTION_VIEW resolve to the package
                        // installer.
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                }
            }
            // Closed whatever the status, but only when the query returned a cursor.
            cursor.close();
        }
    }
}
