/*
 * Loads images from local files, either by decoding a stored image into a Bitmap or by grabbing a
 * frame from a video. Both methods return null instead of throwing when the input is missing,
 * unreadable or cannot be decoded.
 */
package com.cmcm.ad.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Title: com.cmcm.ad.ui.util
 * Description: bitmap的工具类
 */
public final class BitmapUtils {

    public static Bitmap loadBitmapFile(String filepath) {
        Bitmap defaultBitmap = null;
        File file = new File(filepath);
        // Checking existence, type and read access first means a missing path, a directory or an
        // unreadable file returns null without calling the decoder.
        if (!file.exists() || !file.isFile() || !file.canRead()) { // file is not ok.
            return defaultBitmap;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        if (bitmap != null) {
            // Tagging the bitmap as xhdpi (320 dpi) makes density-aware drawing, such as a
            // BitmapDrawable, scale it; for example, on a 480-dpi screen a 100px-wide image draws
            // 150px wide.
            bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
            return bitmap;
        }
        return defaultBitmap;
    }

    /**
     * 截取视频帧
     */
    public static Bitmap extractVideoFrame(final String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A negative time asks the retriever for a representative frame of its own choosing
            // rather than one at a set position, and the result can still be null.
            Bitmap bitmap = retriever.getFrameAtTime(-1);
            return bitmap;
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // The retriever holds native resources, so release runs in finally on both the
                // success and failure paths.
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return null;
    }

}
