package com.cmcm.ad.ui.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.ui.view.CircleAdView;
import com.cmcm.ad.ui.view.InterstitialAdView;
import com.cmcm.ad.ui.view.ListItemBigAdView;
import com.cmcm.ad.ui.view.SplashAdView;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * An image ad from the ad server rendered as each non-video view type the factory knows: every
 * type gives a view that binds the ad and shows in a window; a type it does not know falls back to
 * the big list item.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultViewFactoryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Before
    public void useThisTestsApp() {
        AdTestSupport.useThisTestsApp();
    }

    @Test
    public void everyTypeRendersTheServedAd() throws Exception {
        AdTestSupport.awaitLoaded("3535181", 20000);
        AdItem ad = AdEventReporter.getInstance().createAd("3535181", null, false);
        assertNotNull(ad);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);

        // The video types (15 and 16 video splashes, 24 reward video) take only video ads.
        int[] types = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 17, 18, 19, 20, 21, 22};
        for (int type : types) {
            ad.setAdType(type);
            AdRenderer renderer = AdEventReporter.getInstance().createRenderer(host, ad, null, null);
            assertNotNull("type " + type, renderer);
            View view = renderer.getView();
            frame.removeAllViews();
            frame.addView(view);
            renderer.refresh();
            renderer.show();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue("type " + type, view.isAttachedToWindow());
            renderer.hide();
            renderer.destroy();
        }
        ad.setAdType(21);
        assertEquals(InterstitialAdView.class, AdEventReporter.getInstance().createRenderer(host, ad, null, null).getClass());
        ad.setAdType(9);
        assertEquals(CircleAdView.class, AdEventReporter.getInstance().createRenderer(host, ad, null, null).getClass());
        ad.setAdType(11);
        assertEquals(SplashAdView.class, AdEventReporter.getInstance().createRenderer(host, ad, null, null).getClass());
        ad.setAdType(7);
        assertEquals(ListItemBigAdView.class, AdEventReporter.getInstance().createRenderer(host, ad, null, null).getClass());
    }
}
