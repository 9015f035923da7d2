package com.cmcm.ad.data.dataProviderCoordinator.juhe.internal;

import android.content.Context;

/**
 * The aggregator's runtime for one process: created with the context, started for a publisher.
 */
public final class SdkService {
    private static SdkService instance;
    private static boolean initialized;
    private final Context context;
    private String publisherId;

    private SdkService(Context context) {
        this.context = context;
    }

    public static synchronized SdkService getInstance(Context context) {
        if (instance == null) {
            instance = new SdkService(context);
        }
        return instance;
    }

    public static synchronized void init() {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts the session's report schedule for the publisher.
     */
    public synchronized void start(String publisherId) {
        this.publisherId = publisherId;
        ReportScheduler.getInstance().start();
    }

    public synchronized String getPublisherId() {
        return publisherId;
    }
}
