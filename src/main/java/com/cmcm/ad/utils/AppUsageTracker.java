package com.cmcm.ad.utils;

/**
 * Seconds spent in the SDK's pages during this run: the main page, the other pages and the
 * process pages.
 */
public final class AppUsageTracker {
    private static final AppUsageTracker INSTANCE = new AppUsageTracker();

    public int mainSeconds;
    private int otherSeconds;
    private int processSeconds;

    public static AppUsageTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void addSeconds(int seconds) {
        otherSeconds += seconds;
    }

    public synchronized void addProcessSeconds(int seconds) {
        processSeconds += seconds;
    }

    public synchronized int getOtherSeconds() {
        return otherSeconds;
    }

    public synchronized int getProcessSeconds() {
        return processSeconds;
    }
}
