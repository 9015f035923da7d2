/*
 * Builds the account storage paths under the app's internal files directory and creates the
 * directories they need. The file path comes out as filesDir/account/account.
 */
package com.syrevan.com.zenvovik.logic.login.store;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public final class StoragePaths {

    public static String getAccountFilePath(Context context) {
        return ensureDirectory(getAccountDirPath(context)) + "account";
    }

    /**
     * Cached after the first call, so later calls ignore the context they are given.
     */
    private static String baseDir;

    public static String getAccountDirPath(Context context) {
        if (TextUtils.isEmpty(baseDir)) {
            baseDir = context.getFilesDir().getPath();
            baseDir += "/";
            baseDir += "account";
            baseDir += "/";
        }
        return ensureDirectory(baseDir);
    }

    public static String ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The path is returned whether or not the directories could be created.
            dir.mkdirs();
        }
        return dirPath;
    }
}
