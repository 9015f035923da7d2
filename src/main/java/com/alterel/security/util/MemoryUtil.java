package com.alterel.security.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device memory facts.
 */
public final class MemoryUtil {

    private MemoryUtil() {
    }

    /**
     * Total RAM in KB, from the MemTotal line of /proc/meminfo; 0 when unreadable.
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
