package com.cmcm.ad.data.cache;

import java.io.File;
import java.util.Comparator;

public final class FileCleaner$2 implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        File l = (File) lhs;
        File r = (File) rhs;
        // Orders files newest first by last-modified time; equal times compare as zero.
        if (r.lastModified() == l.lastModified()) {
            return 0;
        }
        if (r.lastModified() > l.lastModified()) {
            return 1;
        }
        return -1;
    }
}
