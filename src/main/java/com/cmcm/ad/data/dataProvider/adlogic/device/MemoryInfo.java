package com.cmcm.ad.data.dataProvider.adlogic.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public final class MemoryInfo {

    /**
     * Cached total memory, counted in bytes.
     */
    private static long cachedTotalMemory = -1;

    /**
     * Returns the current total memory, in bytes.
     */
    public static long getTotalMemory() {
        // only calculate total memory once and cache it
        if (cachedTotalMemory > 1) {
            return cachedTotalMemory;
        } else {
            cachedTotalMemory = readTotalMemory();
        }
        return cachedTotalMemory;
    }

    /**
     * Reads the first line of /proc/meminfo and returns the total memory of the device.
     *
     * @return Total memory of the device in bytes; on failure the cached value, or 1 if none.
     */
    private static long readTotalMemory() {
        try {
            final FileReader fstream = new FileReader("/proc/meminfo");
            final BufferedReader in = new BufferedReader(fstream, 8192);
            long lTotal;
            try {
                final String aLine = in.readLine();
                // Parses the first line. For example "MemTotal: 2048000 kB" gives 2048000, and times
                // 1024 that is 2097152000 bytes. A kB value above Integer.MAX_VALUE throws and takes
                // the failure path.
                lTotal = Integer.valueOf(aLine.substring(aLine.indexOf(':') + 1, aLine.indexOf("kB")).trim()).intValue();
            } finally {
                in.close();
            }
            lTotal *= 1024;

            // Keep the larger value in the cache when it is plausible
            if (0 < lTotal && cachedTotalMemory < lTotal && lTotal < 100 * 1024L * 1024L * 1024L) {
                cachedTotalMemory = lTotal;
            }
            return lTotal;
        } catch (Exception e) {
            AdLogger.logError("ProcessMemory MemoryInfo-->getTotalMem:" + e.toString());
            // return 1 Byte when getting the total memory failed the first time
            return cachedTotalMemory < 0 ? 1 : cachedTotalMemory;
        }
    }

    private static Method cachedMethod;
    private static Method fallbackMethod;
}
