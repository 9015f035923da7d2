package com.cmcm.download.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Whether the downloads directory (external files, else files/Download) can be written.
 */
public final class SystemUtils {
    public static boolean isDownloadAllowed(Context context) {
        if (context == null) {
            return false;
        }
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Download");
        }
        return (dir.exists() || dir.mkdirs()) && dir.canWrite();
    }
}
