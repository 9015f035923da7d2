package com.cmcm.ad.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.R;
import com.cmcm.ad.data.AdDataManager;
import com.cmcm.ad.downloader.AdDownloadHelper;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.Counter;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.engine.ad.view.AdResPrepareListener;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;
import com.cmcm.download.DownloadManager2;
import com.cmcm.download.framework.DownloadEnvironment;
import com.cmcm.download.framework.DownloadService;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * VAST video ads from the ad server: the ad is served with its VAST document, the preload caches
 * the video, and each video view plays the cached file (Robolectric's player runs it for 4 s),
 * sending the VAST events to the ad's tracking URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdViewTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Before
    public void useThisTestsApp() {
        // One JVM runs every test: the SDK's singletons keep the first Application they saw.
        Application app = RuntimeEnvironment.getApplication();
        AdSdkCore.getInstance().appContext = app;
        AdDataManager.getInstance().context = app;
        AdDownloadHelper.getInstance().context = app;
        DownloadManager2.getInstance().context = app;
        DownloadEnvironment.setContext(app);
        // A device with mounted storage and room on it, where the preload caches the videos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 1 << 20, 1 << 19, 1 << 19);
        // Every video the player is given lasts 4 s and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @After
    public void imageAdsAgain() {
        server.reports.setAdVideo(0);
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

    static ServiceController<DownloadService> downloads;

    /** Loads the position's served video ad through the SDK, its video cached. */
    static AdItem loadVideoAd(String posId, int showType) throws Exception {
        server.reports.setAdVideo(showType);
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

    /** The VAST events tracked for an ad so far, in the order they came. */
    static List<String> tracked(String adId) {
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

    @Test
    public void aVideoSplashPlaysTheCachedVideoTracksItAndSkips() throws Exception {
        AdItem ad = loadVideoAd("3535190", 50012);
        List<Integer> ops = new ArrayList<>();
        List<Integer> prepared = new ArrayList<>();
        AdRenderer renderer = render(ad, ops, prepared);
        assertEquals(VideoSplashView.class, renderer.getClass());
        // The ads of a position are cached as their videos come in, so this is any one of them.
        assertTrue(waitFor(() -> tracked(ad.getCreativeId()).contains("start"), 10000));
        assertEquals(Collections.singletonList(0), prepared);
        FixedTextureVideoView video = renderer.getView().findViewById(R.id.splash_ad_video);
        assertEquals(DataSource.toDataSource(ad.getVideoPath()), shadowOf(video.mediaPlayer).getDataSource());
        assertTrue(video.isPlaying());

        // It starts muted: the volume button turns the sound on, then off again.
        View volume = renderer.getView().findViewById(R.id.tv_volume);
        volume.performClick();
        volume.performClick();
        // Played to the end: every quartile and the completion were tracked, and the host told (op 5).
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> tracked(ad.getCreativeId()).contains("complete"), 10000));
        assertEquals(Arrays.asList("impression", "start", "unmute", "mute", "creativeView", "firstQuartile", "midpoint",
                "thirdQuartile", "complete"), tracked(ad.getCreativeId()));
        assertEquals(Collections.singletonList(5), ops);

        renderer.getView().findViewById(R.id.video_ad_skip).performClick();
        assertEquals(Arrays.asList(5, 3), ops);
    }
}
