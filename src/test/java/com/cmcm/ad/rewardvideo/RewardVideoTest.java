package com.cmcm.ad.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.logic.activity.EmptyActivity;
import com.syrevan.com.zenvovik.logic.manager.TransActivity;
import com.syrevan.com.zenvovik.logic.manager.ZenvoVikManager;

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

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reward video as the coin screens ask for it: EmptyActivity loads the placement's waterfall
 * (Pangle first, the stand-in SDK plays it through), and a completed video's close tells the coin
 * flow, which opens its reward screen; a placement with no channels fails with the SDK's code.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Before
    public void useThisTestsApp() {
        Application app = RuntimeEnvironment.getApplication();
        // One JVM runs every test: the SDK's singletons keep the first Application they saw.
        AdSdkCore.getInstance().appContext = app;
        // The coin flow's receiver, which the start registers once per process on its first app.
        Intent close = new Intent("MELRATEC_ACTION_ACTIVITY_CLOSE");
        if (Shadows.shadowOf(app).getReceiversForIntent(close).isEmpty()) {
            app.registerReceiver(ZenvoVikManager.InstanceHolder.getInstance().adDoneReceiver, new IntentFilter(close.getAction()));
        }
    }

    private static Intent waitForStart(Application app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aCompletedRewardVideoReachesTheCoinFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, EmptyActivity.class).putExtra("ad_type", 6).putExtra("source", 3);
        Activity empty = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();

        Intent reward = waitForStart(app, 20000);
        assertNotNull(reward);
        assertEquals(TransActivity.class.getName(), reward.getComponent().getClassName());
        assertTrue(empty.isFinishing());
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent close = sent.get(sent.size() - 1);
        assertEquals("MELRATEC_ACTION_ACTIVITY_CLOSE", close.getAction());
        assertEquals(3, close.getIntExtra("source", 0));
    }

    @Test
    public void aPlacementWithoutChannelsFailsWith10009() throws Exception {
        final int[] error = new int[1];
        AdCacheManager.getInstance().loadAd("3535199", 1, new RewardAdCallback() {
            @Override
            public void onError(int code, String message) {
                error[0] = code;
            }

            @Override
            public void onLoad(RewardAdInfo ad) {
            }

            @Override
            public void onCache(RewardAdInfo ad) {
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(10009, error[0]);
    }
}
