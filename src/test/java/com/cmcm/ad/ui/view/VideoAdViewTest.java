package com.cmcm.ad.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.ui.view.widget.FixedTextureVideoView;
import com.melratec.game.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.cmcm.ad.ui.view.VideoAdSupport.loadVideoAd;
import static com.cmcm.ad.ui.view.VideoAdSupport.render;
import static com.cmcm.ad.ui.view.VideoAdSupport.tracked;
import static com.cmcm.ad.ui.view.VideoAdSupport.waitFor;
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
        VideoAdSupport.useThisTestsApp();
    }

    @Test
    public void aVideoSplashPlaysTheCachedVideoTracksItAndSkips() throws Exception {
        AdItem ad = loadVideoAd(server, "3535190", 50012);
        List<Integer> ops = new ArrayList<>();
        List<Integer> prepared = new ArrayList<>();
        AdRenderer renderer = render(ad, ops, prepared);
        assertEquals(VideoSplashView.class, renderer.getClass());
        // The ads of a position are cached as their videos come in, so this is any one of them.
        assertTrue(waitFor(() -> tracked(server, ad.getCreativeId()).contains("start"), 10000));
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
        assertTrue(waitFor(() -> tracked(server, ad.getCreativeId()).contains("complete"), 10000));
        List<String> events = tracked(server, ad.getCreativeId());
        Collections.sort(events);
        assertEquals(Arrays.asList("complete", "creativeView", "firstQuartile", "impression", "midpoint", "mute", "start",
                "thirdQuartile", "unmute"), events);
        assertEquals(Collections.singletonList(5), ops);

        renderer.getView().findViewById(R.id.video_ad_skip).performClick();
        assertEquals(Arrays.asList(5, 3), ops);
    }

    @Test
    public void aVideoWithCoverShowsTheCachedCoverAndPlaysTheCachedVideo() throws Exception {
        AdItem ad = loadVideoAd(server, "3535193", 4011);
        List<Integer> ops = new ArrayList<>();
        AdRenderer renderer = render(ad, ops, new ArrayList<>());
        assertEquals(ImageVideoSplashView.class, renderer.getClass());
        assertTrue(waitFor(() -> tracked(server, ad.getCreativeId()).contains("start"), 10000));
        FixedTextureVideoView video = renderer.getView().findViewById(R.id.splash_ad_video);
        assertEquals(DataSource.toDataSource(ad.getVideoPath()), shadowOf(video.mediaPlayer).getDataSource());
        // The ad's image was cached with the video and shows behind it.
        ImageView cover = renderer.getView().findViewById(R.id.hs_ad_bk_image);
        assertTrue(waitFor(() -> cover.getDrawable() != null, 5000));

        renderer.getView().findViewById(R.id.video_ad_skip).performClick();
        assertEquals(Collections.singletonList(3), ops);
    }

    @Test
    public void aCardPlaysItsVideoPausesWhenHiddenAndReplaysAfterTheEnd() throws Exception {
        AdItem ad = loadVideoAd(server, "3535191", 50006);
        List<Integer> ops = new ArrayList<>();
        AdRenderer renderer = render(ad, ops, new ArrayList<>());
        assertEquals(ItemBigAdView.class, renderer.getClass());
        String id = ad.getCreativeId();
        assertTrue(waitFor(() -> tracked(server, id).contains("start"), 10000));
        ViewGroup container = renderer.getView().findViewById(R.id.video_layout);
        FixedTextureVideoView video = (FixedTextureVideoView) container.getChildAt(0);
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, renderer.getView().findViewById(R.id.mute).getVisibility());

        // Hidden, it pauses; shown again, it goes on; the mute button turns the sound on.
        renderer.hide();
        assertEquals(FixedTextureVideoView.STATE_PAUSED, video.currentState);
        renderer.show();
        assertTrue(video.isPlaying());
        renderer.getView().findViewById(R.id.mute).performClick();
        assertTrue(waitFor(() -> tracked(server, id).containsAll(Arrays.asList("pause", "resume", "unmute")), 10000));

        // At the end the player goes and the replay button shows; a tap plays the video again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> tracked(server, id).contains("complete"), 10000));
        assertEquals(0, container.getChildCount());
        View replay = renderer.getView().findViewById(R.id.ll_adsdk_video_ad_replay);
        assertEquals(View.VISIBLE, replay.getVisibility());
        renderer.getView().findViewById(R.id.iv_adsdk_video_ad_replay).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, replay.getVisibility());
        assertTrue(((FixedTextureVideoView) container.getChildAt(0)).isPlaying());
        assertTrue(ops.isEmpty());
    }

    @Test
    public void aVideoPlayedToTheEndAgainTracksItsCompletionOnce() throws Exception {
        AdItem ad = loadVideoAd(server, "3535194", 50012);
        String id = ad.getCreativeId();
        render(ad, new ArrayList<>(), new ArrayList<>());
        assertTrue(waitFor(() -> tracked(server, id).contains("complete"), 10000));

        // Shown again, the same ad plays to the end again (the host is told, op 5), but its
        // completion is not tracked a second time.
        List<Integer> ops = new ArrayList<>();
        render(ad, ops, new ArrayList<>());
        assertTrue(waitFor(() -> ops.contains(5), 10000));
        waitFor(() -> Collections.frequency(tracked(server, id), "complete") > 1, 1000);
        assertEquals(1, Collections.frequency(tracked(server, id), "complete"));
    }

    @Test
    public void aCardWhoseCachedVideoIsGoneDoesNotPlay() throws Exception {
        AdItem ad = loadVideoAd(server, "3535192", 50006);
        assertTrue(new File(ad.getVideoPath()).delete());
        AdRenderer renderer = render(ad, new ArrayList<>(), new ArrayList<>());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup container = renderer.getView().findViewById(R.id.video_layout);
        assertNull(((FixedTextureVideoView) container.getChildAt(0)).mediaPlayer);
        assertEquals(View.VISIBLE, renderer.getView().findViewById(R.id.video_ad_bg).getVisibility());
        Thread.sleep(300);
        assertFalse(tracked(server, ad.getCreativeId()).contains("start"));
    }
}
