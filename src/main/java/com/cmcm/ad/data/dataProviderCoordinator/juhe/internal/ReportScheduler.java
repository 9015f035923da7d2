package com.cmcm.ad.data.dataProviderCoordinator.juhe.internal;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;

/**
 * Starts the aggregator's periodic report once per process.
 */
public final class ReportScheduler {
    private static final ReportScheduler INSTANCE = new ReportScheduler();
    private boolean started;

    public static ReportScheduler getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        SdkLog.log("ReportScheduler", "start");
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
