/*
 * Finds the index.html of an unpacked HTML bundle. For a target directory, it takes the first name
 * that directory lists and returns target/name/index.html, or null when the path is empty, is not
 * an existing directory, or lists nothing.
 */
package com.cmcm.ad.ui.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Title: com.cmcm.ad.ui.util
 */
public final class HtmlPathUtils {
    public static String getIndexHtmlPath(String sdcardTargetPath) {
        String indexHtmlPath = null;

        if (TextUtils.isEmpty(sdcardTargetPath)) {
            return indexHtmlPath;
        }

        File sdcardTargetFile = new File(sdcardTargetPath);

        String htmlZipUnzipPath = null;
        if (sdcardTargetFile.exists() && sdcardTargetFile.isDirectory()) {
            String[] list = sdcardTargetFile.list();
            if (list != null && list.length != 0) {
                // File.list gives names in no guaranteed order, so the directory is expected to
                // hold one unpacked folder; for example, "/x/ad" holding "abc" gives
                // "/x/ad/abc/index.html", and that file's existence is not checked.
                htmlZipUnzipPath = list[0];
            }

        }

        if (TextUtils.isEmpty(htmlZipUnzipPath)) {
            return indexHtmlPath;
        }

        // $sdcardTargetPath/xxxxxxxx/index.html
        indexHtmlPath = sdcardTargetPath + "/" + htmlZipUnzipPath + "/" + "index.html";
        return indexHtmlPath;
    }

}
