package com.cmcm.download.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Deletes a downloaded file when it exists.
 */
public final class FileRemover {
    public static boolean remove(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
