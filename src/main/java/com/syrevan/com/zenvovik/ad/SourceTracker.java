package com.syrevan.com.zenvovik.ad;

/**
 * Records which source last showed an interstitial, and when.
 */
public final class SourceTracker {

    public static int lastSource;
    public static long lastShownTime;

    private SourceTracker() {
    }

    public static void track(int sourceType) {
        lastSource = sourceType;
        lastShownTime = System.currentTimeMillis();
    }
}
