package com.cmcm.ad.data.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

public final class FileCleaner$1 implements FileFilter {
    @Override
    public final boolean accept(File pathname) {
        // Accepts only existing non-directory files whose name ends in lowercase ".mp4". Missing
        // paths, directories and empty names are rejected.
        if (pathname == null || !pathname.exists()) {
            return false;
        }
        if (pathname.isDirectory()) {
            return false;
        }
        String name = pathname.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.endsWith(".mp4")) {
            return true;
        }
        return false;
    }
}
