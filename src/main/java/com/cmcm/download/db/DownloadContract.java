package com.cmcm.download.db;

import android.net.Uri;

/**
 * The downloads table of {@link DownloadProvider}: its uri and the status ranges of a row.
 * 190 pending, 192/194 running, 193 waiting or retry, 2xx success, 4xx-5xx error (490 canceled),
 * 1000 installed (DownloadTaskManager writes it when the package is added).
 */
public final class DownloadContract {
    public static final String AUTHORITY = "com.melratec.game.cn.download";
    public static final String TABLE = "downloads";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private DownloadContract() {
    }

    public static boolean isStatusInstalled(int status) {
        return status == 1000;
    }

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isStatusWaiting(int status) {
        return status == 190 || status == 193;
    }

    public static boolean isStatusCompleted(int status) {
        return isStatusSuccess(status) || isStatusError(status);
    }

    public static boolean isStatusFinal(int status) {
        return isStatusCompleted(status);
    }

    public static boolean isSuccess(int status) {
        return isStatusSuccess(status);
    }

    public static boolean isError(int status) {
        return isStatusError(status);
    }

    public static boolean isCompleted(int status) {
        return isStatusCompleted(status);
    }
}
