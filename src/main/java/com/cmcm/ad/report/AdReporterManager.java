/*
 * Process-wide singleton that lazily creates one reporter object per kind and holds the writer
 * that every report event is finally handed to. Each getter builds its reporter on the first call
 * and returns that same object afterwards. BaseReport.send reads the public reporter field at send
 * time, so events sent while it is still null go to a no-op writer.
 */
package com.cmcm.ad.report;

import com.cmcm.ad.engine.ad.config.KeyValueWriter;
import com.cmcm.ad.report2.ClickReporter;
import com.cmcm.ad.report2.ErrorReporter;
import com.cmcm.ad.report2.ImpressionReporter;
import com.cmcm.ad.report2.LoadReporter;
import com.cmcm.ad.report2.ReportCallbackMarker;
import com.cmcm.ad.report2.ReportMarker;
import com.cmcm.ad.report2.RewardReporter;
import com.cmcm.ad.report2.ShowReporter;
import com.cmcm.ad.report.builder.AdInfoReporter;
import com.cmcm.ad.report.builder.AdLoadReporter;
import com.cmcm.ad.report.builder.AdViewReporter;
import com.cmcm.ad.report.builder.FullScreenLoadReporter;
import com.cmcm.ad.report.builder.FullScreenViewReporter;
import com.cmcm.ad.report.builder.RemoteLoadReporter;

public class AdReporterManager {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * manager.
     */
    private static volatile AdReporterManager instance;

    private ShowReporter adReporter = null;
    /**
     * Receives each event name with its JSON text. While null, BaseReport.send substitutes a
     * NullReporter and the event is dropped, so it must be set before reports matter.
     */
    public KeyValueWriter reporter = null;

    private ReportMarker reportMarker = null;
    private ImpressionReporter impressionReporter = null;
    private ErrorReporter errorReporter = null;
    private ClickReporter clickReporter = null;
    private LoadReporter loadReporter = null;
    private RewardReporter rewardReporter = null;
    private ReportCallbackMarker callbackMarker = null;

    private AdReporterManager() {
    }

    public static AdReporterManager getInstance() {
        if (instance == null) {
            synchronized (AdReporterManager.class) {
                if (instance == null) {
                    instance = new AdReporterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same class monitor as getInstance and hands out an AdViewReporter, which sends
     * _adsdk_view events.
     */
    public final ShowReporter getAdReporter() {
        if (adReporter == null) {
            synchronized (AdReporterManager.class) {
                if (adReporter == null) {
                    adReporter = new AdViewReporter();
                }
            }
        }
        return adReporter;
    }

    /**
     * Hands out an AdLoadReporter, which sends _adsdk_load_tracer events.
     */
    public final ImpressionReporter getLoadTraceReporter() {
        if (impressionReporter == null) {
            impressionReporter = new AdLoadReporter();
        }
        return impressionReporter;
    }

    /**
     * Hands out an AdInfoReporter, which sends _adsdk_load_ad_res events.
     */
    public final ErrorReporter getBannerLoadReporter() {
        if (errorReporter == null) {
            errorReporter = new AdInfoReporter();
        }
        return errorReporter;
    }

    /**
     * Hands out a RemoteLoadReporter, which sends _adsdk_load_remote_ad events.
     */
    public final ClickReporter getRemoteLoadReporter() {
        if (clickReporter == null) {
            clickReporter = new RemoteLoadReporter();
        }
        return clickReporter;
    }

    /**
     * Hands out a FullScreenLoadReporter, which sends _full_screen_load events.
     */
    public final LoadReporter getAdViewReporter() {
        if (loadReporter == null) {
            loadReporter = new FullScreenLoadReporter();
        }
        return loadReporter;
    }

    /**
     * Hands out a FullScreenViewReporter, which sends _full_screen_view events.
     */
    public final RewardReporter getFullScreenReporter() {
        if (rewardReporter == null) {
            rewardReporter = new FullScreenViewReporter();
        }
        return rewardReporter;
    }

}
