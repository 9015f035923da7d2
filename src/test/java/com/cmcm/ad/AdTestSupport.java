package com.cmcm.ad;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.ad.data.AdDataManager;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.Counter;
import com.cmcm.ad.downloader.AdDownloadHelper;
import com.cmcm.download.DownloadManager2;
import com.cmcm.download.framework.DownloadEnvironment;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

/** Setting up, waiting and looking up for the ad and download tests. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /**
     * All tests of a run share one JVM, so the SDK's process-wide singletons keep the Application
     * of the first test that started the app; a process holds its own, so point them at this one.
     * Robolectric also resets the choreographer after each test: frames at a fixed pace again.
     */
    public static void useThisTestsApp() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application app = RuntimeEnvironment.getApplication();
        AdSdkCore.getInstance().appContext = app;
        AdDataManager.getInstance().context = app;
        AdDownloadHelper.getInstance().context = app;
        DownloadManager2.getInstance().context = app;
        DownloadEnvironment.setContext(app);
    }

    /** Lets the main looper run (and background threads work) until done, up to millis. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return true;
    }

    /** Asks the SDK to load the position's ads and waits until it has them, up to millis. */
    public static boolean awaitLoaded(String posId, long millis) throws InterruptedException {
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
        return waitFor(() -> ready[0], millis);
    }

    /** Whether v or a view inside it shows text. */
    public static boolean showsText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The ad server request made for a position, or null. */
    static RecordedRequest adRequest(StandInServer server, String posId) {
        for (RecordedRequest r : server.requests()) {
            if (r.getPath().startsWith("/b/?") && posId.equals(r.getRequestUrl().queryParameter("posid"))) {
                return r;
            }
        }
        return null;
    }

    static boolean requested(StandInServer server, String path) {
        for (RecordedRequest r : server.requests()) {
            if (path.equals(r.getRequestUrl().encodedPath())) {
                return true;
            }
        }
        return false;
    }
}
