/*
 * Copies a bundled asset to a file path on local storage, skipping the copy when a regular file
 * already there has the same MD5 as the asset. A directory or other non-file at the target is
 * removed first, and a changed file is deleted and rewritten. Returns false for a null context or
 * any exception, true otherwise.
 */
package com.melratec.game.infoc;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alterel.security.util.Md5Utils;
import ks.cm.antivirus.common.util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for copying local Assets resources.
 */
public final class AssetCopier {

    /**
     * Returns true both when the existing file already matches and after a fresh copy. The three
     * streams are closed in the finally block on every path.
     */
    final static boolean copyAssetFile(Context context, String assetName, String filePath) {
        if (context == null) {
            return false;
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        InputStream assetStream = null;

        try {
            AssetManager assetManager = context.getAssets();
            File local = new File(filePath);
            // we should check if the file is valid if the file exists
            boolean fileExists = false;
            if (local.exists()) {
                if (local.isFile()) {
                    fileExists = true;
                } else {
                    FileDeleter.delete(filePath);
                }
            }

            if (fileExists) {
                // check if the file has been updated
                String localHash = Md5Utils.md5(local);
                try {
                    assetStream = assetManager.open(assetName);
                } catch (IOException e1) {
                    Log.w("KInfocUtil", "getAssertFile: " + e1.getMessage());
                    assetStream = null;
                }
                // The asset is opened here only for hashing, so the copy below opens a fresh
                // stream that starts at the first byte.
                String assetHash = Md5Utils.md5(assetStream);

                if (!localHash.equals(assetHash)) {
                    local.delete();
                } else {
                    return true;
                }
            }

            // we need create file and copy from assets
            inputStream = assetManager.open(assetName);
            outputStream = new FileOutputStream(filePath);
            // Copies in 4 KB chunks until read returns no more bytes; a 10,000-byte asset takes
            // three reads of 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int length;
            while ((inputStream != null && (length = inputStream.read(buffer)) > 0)) {
                outputStream.write(buffer, 0, length);
            }
            return true;

        } catch (Exception e) {
            Log.w("KInfocUtil", "getAssertFile: " + e.getMessage());
            return false;
        } finally {
            IoUtils.closeQuietly((Closeable) inputStream);
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly((Closeable) assetStream);
        }
    }
}
