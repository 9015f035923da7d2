package com.cmcm.ad.ui.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.Counter;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.engine.ad.view.AdResPrepareListener;
import com.cmcm.download.DownloadManager2;
import com.cmcm.download.framework.DownloadMonitor;
import com.cmcm.download.framework.DownloadService;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

/** Loading, waiting and looking up for the video ad tests. */
final class VideoAdSupport {
    static ServiceController<DownloadService> downloads;

    private VideoAdSupport() {
    }

    /**
     * All tests of a class share one JVM, so the SDK's and download engine's singletons keep the
     * Application of the first test; a process holds its own, so point them at this one.
     */
    static void useThisTestsApp() {
        Application app = RuntimeEnvironment.getApplication();
        AdTestSupport.useThisTestsApp();
        downloads = null;
        // The download table's watcher, which the process start registers on its first app.
        DownloadMonitor monitor = DownloadManager2.getInstance().listenerDepot;
        if (monitor.context != app) {
            monitor.context = app;
            monitor.handler = new Handler(Looper.getMainLooper());
            new DownloadMonitor.TableWatchTask(monitor).run();
        }
        // A device with mounted storage and room on it, where the preload caches the videos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 1 << 20, 1 << 19, 1 << 19);
        // Every video the player is given lasts 4 s and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /** Lets the main looper run (and the download service and background threads work) until done. */
    static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The preload caches videos through the download engine: run its service as Android would.
            Intent next;
            while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent() != null && DownloadService.class.getName().equals(next.getComponent().getClassName())) {
                    downloads = downloads == null ? Robolectric.buildService(DownloadService.class, next).create()
                            : downloads.withIntent(next);
                    downloads.startCommand(0, 1);
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return true;
    }

    /** Loads the position's served VAST video ad through the SDK, its video cached. */
    static AdItem loadVideoAd(StandInServer server, String posId, int showType) throws Exception {
        server.reports.setAdVideo(showType);
        try {
            return loadAd(posId);
        } finally {
            server.reports.setAdVideo(0);
        }
    }

    /** Loads the position's served ad through the SDK, with the media its preload caches. */
    static AdItem loadAd(String posId) throws Exception {
        final boolean[] ready = new boolean[1];
        AdEventReporter.getInstance().registerSettings(posId, new AdLoadListener() {
            @Override
            public void onStart() {
                ready[0] = true;
            }

            @Override
            public void onFailure(Counter counter) {
            }
        });
        assertTrue(waitFor(() -> ready[0], 30000));
        AdItem ad = AdEventReporter.getInstance().createAd(posId, null, false);
        assertNotNull(ad);
        return ad;
    }

    /** Renders the ad as the factory picks its view, in a window, shown; ops collects its operations. */
    static AdRenderer render(AdItem ad, List<Integer> ops, List<Integer> failures) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        AdRenderer renderer = AdEventReporter.getInstance().createRenderer(host, ad, null, null);
        renderer.setAdOperatorListener((op, item) -> ops.add(op));
        renderer.setAdResPrepareListener(new AdResPrepareListener() {
            @Override
            public void onPrepared() {
                failures.add(0);
            }

            @Override
            public void onFailed(int errorCode) {
                failures.add(errorCode);
            }
        });
        frame.addView(renderer.getView());
        renderer.refresh();
        renderer.show();
        return renderer;
    }

    /** The VAST events tracked for an ad (its creative id) so far, in the order they came. */
    static List<String> tracked(StandInServer server, String adId) {
        List<String> events = new ArrayList<>();
        String prefix = "/ad/vast/" + adId + "/";
        for (RecordedRequest r : server.requests()) {
            String path = r.getRequestUrl().encodedPath();
            if (path.startsWith(prefix)) {
                events.add(path.substring(prefix.length()));
            }
        }
        return events;
    }
}
