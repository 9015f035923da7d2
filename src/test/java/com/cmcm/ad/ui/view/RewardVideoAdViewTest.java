package com.cmcm.ad.ui.view;

import static com.cmcm.ad.ui.view.VideoAdSupport.tracked;
import static com.cmcm.ad.ui.view.VideoAdSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cmcm.ad.PicksRewardVideoActivity;
import com.cmcm.ad.R;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.g.a.contract.RewardAdListener;
import com.cmcm.ad.g.a.loader.CmcmRewardChannel;
import com.cmcm.ad.g.a.reward.CmcmRewardAd;
import com.melratec.game.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Picks reward video as the ad SDK's "cm" reward channel hands it out: the channel loads and
 * caches a VAST video ad from the ad server, its show opens PicksRewardVideoActivity, which plays
 * the video, shows the end card when it ends, tracks the call to action's click and closes on the
 * close button; a video the player cannot play reports the error and closes the screen, and an ad
 * without a cached video opens none.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdViewTest {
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

    /** The listener's calls, by name ("error 1" with its code). */
    final List<String> calls = new ArrayList<>();

    final RewardAdListener listener = new RewardAdListener() {
        @Override
        public void onShow() {
            calls.add("show");
        }

        @Override
        public void onClick() {
            calls.add("click");
        }

        @Override
        public void onClose() {
            calls.add("close");
        }

        @Override
        public void onComplete() {
            calls.add("complete");
        }

        @Override
        public void onError(int errorCode, String msg) {
            calls.add("error " + errorCode);
        }
    };

    /**
     * Loads a reward ad through the channel (the first load fills the position's cache, the next
     * hands out the cached ad) and shows it: the reward screen as the launcher opens it.
     */
    PicksRewardVideoActivity showRewardVideo(String posId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final RewardAdInfo[] loaded = new RewardAdInfo[1];
        final boolean[] cached = new boolean[1];
        RewardAdCallback callback = new RewardAdCallback() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onLoad(RewardAdInfo ad) {
                loaded[0] = ad;
            }

            @Override
            public void onCache(RewardAdInfo ad) {
                cached[0] = true;
            }
        };
        server.reports.setAdVideo(50012);
        try {
            new CmcmRewardChannel(app, posId, posId).loadAd(false, 1, callback);
            assertTrue(waitFor(() -> cached[0], 30000));
        } finally {
            server.reports.setAdVideo(0);
        }
        loaded[0] = null;
        cached[0] = false;
        new CmcmRewardChannel(app, posId, posId).loadAd(false, 1, callback);
        assertTrue(waitFor(() -> cached[0] && loaded[0] != null, 5000));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CmcmRewardAd ad = (CmcmRewardAd) loaded[0];
        ad.setListener(listener);
        ad.show(host);
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PicksRewardVideoActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PicksRewardVideoActivity.class, open).setup().get();
    }

    @Test
    public void theRewardVideoPlaysShowsItsEndCardTracksTheClickAndCloses() throws Exception {
        PicksRewardVideoActivity screen = showRewardVideo("3535194");
        ViewGroup root = screen.findViewById(R.id.full_screen_brand_root_view);
        RewardVideoAdView view = (RewardVideoAdView) root.getChildAt(0);
        String id = view.getBindAd().getCreativeId();
        assertTrue(waitFor(() -> tracked(server, id).contains("start"), 10000));
        assertEquals(Arrays.asList("show"), calls);
        assertTrue(view.videoView.isPlaying());

        // Played to the end: the video gives way to the end card with the ad's call to action.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> tracked(server, id).contains("complete"), 10000));
        assertEquals(Arrays.asList("show", "complete"), calls);
        assertEquals(View.GONE, view.videoView.getVisibility());
        assertEquals(View.VISIBLE, view.rootView.getVisibility());
        Button cta = screen.findViewById(R.id.btn_calltoaction);
        assertEquals("Install", cta.getText().toString());

        cta.performClick();
        assertTrue(waitFor(() -> tracked(server, id).contains("click"), 5000));
        assertEquals(Arrays.asList("show", "complete", "click"), calls);
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("show", "complete", "click", "close"), calls);
    }

    @Test
    public void aVideoThePlayerCannotPlayReportsTheErrorAndCloses() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4000, 0);
            info.scheduleErrorAtOffset(1000, 1, 0);
            return info;
        });
        PicksRewardVideoActivity screen = showRewardVideo("3535195");
        // The player fails a second in.
        assertTrue(waitFor(() -> calls.contains("error 1"), 10000));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAdWithoutAVideoIsRefusedWith10002AndOpensNoScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> errors = new ArrayList<>();
        final RewardAdInfo[] loaded = new RewardAdInfo[1];
        final boolean[] cached = new boolean[1];
        RewardAdCallback callback = new RewardAdCallback() {
            @Override
            public void onError(int code, String message) {
                errors.add(code);
            }

            @Override
            public void onLoad(RewardAdInfo ad) {
                loaded[0] = ad;
            }

            @Override
            public void onCache(RewardAdInfo ad) {
                cached[0] = true;
            }
        };
        // The server has image ads only: the first load caches one, the next finds it has no video.
        new CmcmRewardChannel(app, "3535198", "3535198").loadAd(false, 1, callback);
        assertTrue(waitFor(() -> cached[0], 30000));
        errors.clear();
        loaded[0] = null;
        new CmcmRewardChannel(app, "3535198", "3535198").loadAd(false, 1, callback);
        assertTrue(waitFor(() -> errors.contains(10002), 5000));

        // Shown anyway, it is refused before any screen opens.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CmcmRewardAd ad = (CmcmRewardAd) loaded[0];
        ad.setListener(listener);
        ad.show(host);
        assertEquals(Arrays.asList("error 10002"), calls);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
