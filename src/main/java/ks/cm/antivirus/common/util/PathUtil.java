/*
 * Finds and creates the app's storage directories and returns their absolute paths as strings, or
 * null when none can be found. The internal getters first make sure a files or cache folder exists
 * under the app's data directory, then ask the Context for it, retrying briefly.
 * getExternalDirPath builds on getExternalFilesDirPath. That method prefers
 * Context.getExternalFilesDir, otherwise assembles a path under the external storage root, and
 * calls mkdirs on the result.
 */
package ks.cm.antivirus.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import app.sdk.GameSdk;

public final class PathUtil {

    public static String getExternalDirPath(String subFolder) {
        // This uses the context held by GameSdk, so the SDK instance must exist before this method
        // is called.
        String externalFileDirPath = getExternalFilesDirPath(GameSdk.getInstance().appContext);
        if (TextUtils.isEmpty(externalFileDirPath)) {
            return null;
        }

        String folderPath = externalFileDirPath;
        if (!TextUtils.isEmpty(subFolder)) {
            try {
                // For subFolder "logs" and root /sdcard/x/files the result is
                // /sdcard/x/files/logs/ with a trailing slash; with no subFolder, the root comes
                // back without one.
                folderPath += "/" + subFolder + "/";
                File folder = new File(folderPath);
                folder.mkdirs();
            } catch (Exception e) {
                Log.w("PathUtil", "getExternalStorageFilesDir: " + e.getMessage());
            }
        }
        return folderPath;

    }

    public static String getFilesDirPath(Context context) {
        File filesDir = null;

        // Runs before getFilesDir so that a plain file named files in the data directory is
        // replaced by a folder first.
        ensureAppDataSubDir(context, "files");

        if (context != null) {
            // Up to three tries with a 10 ms sleep after each null, so a context that never
            // returns a directory costs about 30 ms before null is returned.
            for (int i = 0; i < 3; i++) {
                filesDir = context.getFilesDir();
                if (filesDir != null) {
                    break;
                }
                SystemClock.sleep(10);
            }
        }

        return filesDir != null
                ? filesDir.getAbsolutePath()
                : null;
    }

    public static String getCacheDirPath(Context context) {
        File cacheDir = null;

        ensureAppDataSubDir(context, "cache");

        if (context != null) {
            for (int i = 0; i < 3; i++) {
                cacheDir = context.getCacheDir();
                if (cacheDir != null) {
                    break;
                }
                SystemClock.sleep(10);
            }
        }

        return cacheDir != null
                ? cacheDir.getAbsolutePath()
                : null;
    }

    /**
     * Deletes a plain file standing at the path and creates the directory. Failures are only
     * logged, so callers still go on to ask the Context.
     */
    private static void ensureAppDataSubDir(Context context, String subDir) {
        if (context == null) {
            return;
        }

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null && !TextUtils.isEmpty(appInfo.dataDir)) {
                File dataSubDir = new File(appInfo.dataDir + "/" + subDir);
                if (dataSubDir.isFile()) {
                    dataSubDir.delete();
                }
                dataSubDir.mkdirs();
            }
        } catch (Exception e) {
            Log.w("PathUtil", "checkApplicationDataSubDir: " + e.getMessage());
        }
    }

    private static File getExternalFilesRoot(Context context) {
        File externalFilesRoot = null;
        // getExternalFilesDir exists from API 8; older versions get null here and use the fallback
        // in getExternalFilesDirPath.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // Froyo
            try {
                externalFilesRoot = context.getExternalFilesDir(null);
            } catch (Exception e) {
                Log.w("PathUtil", "getExternalFilesRootDir: " + e.getMessage());
            }
        }
        return externalFilesRoot;
    }

    private static String getExternalFilesDirPath(Context context) {
        if (context == null) {
            return null;
        }

        String externalFilesDirPath = null;
        File externalFilesRoot = getExternalFilesRoot(context);
        if (externalFilesRoot != null) {
            externalFilesDirPath = externalFilesRoot.getAbsolutePath();
        }

        try {
            if (TextUtils.isEmpty(externalFilesDirPath)) {
                // Path built by hand when the Context gave none: for package a.b it is the
                // external storage root followed by /android/data/a.b/files.
                File externalFilesDir = new File(Environment.getExternalStorageDirectory(), "/android/data/"
                        + context.getPackageName() + "/files/");
                externalFilesDirPath = externalFilesDir.getAbsolutePath();
            }

            File dataSubDir = new File(externalFilesDirPath + "/");
            dataSubDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return externalFilesDirPath;
    }
}
