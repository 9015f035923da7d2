package com.cmcm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.view.ViewGroup;

import app.sdk.ServerHosts;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.Counter;
import com.cmcm.ad.market.activity.MarketAppWebActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.melratec.game.MainActivity;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.standin.StandInServer;
import com.pelvito.sdk.jsapi.GameJsInterface;
import com.pelvito.sdk.jsapi.GameWebViewConfigurator;
import com.syrevan.com.zenvovik.logic.activity.UIInterstitialActivity;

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
import org.robolectric.shadows.ShadowWebView;

import static com.cmcm.ad.AdTestSupport.adRequest;
import static com.cmcm.ad.AdTestSupport.requested;
import static com.cmcm.ad.AdTestSupport.showsText;
import static com.cmcm.ad.AdTestSupport.waitFor;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Native ads from the app's start: positions preload from the Picks ad server (the stand-in
 * answers /b/), the cache hands out the served ad, an in-game interstitial renders and its click
 * opens the landing page while a rewarded ad that cannot load tells the page so, and a load
 * against a dead server fails with the SDK's code.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Before
    public void useThisTestsApp() {
        AdTestSupport.useThisTestsApp();
    }

    @Test
    public void mainActivityPreloadsItsPositionsAndTheCacheReturnsTheServedAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> adRequest(server, "3535103") != null && adRequest(server, "3535102") != null, 40000));

        final AdItem[] loaded = new AdItem[1];
        assertTrue(waitFor(() -> (loaded[0] = AdEventReporter.getInstance().createAd("3535103", null, false)) != null, 20000));
        assertEquals("Ad 3535103-1", loaded[0].getTitle());
    }

    @Test
    public void aLoadAgainstADeadServerFailsWithLoadFailed() throws Exception {
        final Counter[] failure = new Counter[1];
        final boolean[] started = new boolean[1];
        String base = ServerHosts.baseUrl;
        ServerHosts.baseUrl = "http://127.0.0.1:1";
        try {
            AdEventReporter.getInstance().registerSettings("3535170", new AdLoadListener() {
                @Override
                public void onStart() {
                    started[0] = true;
                }

                @Override
                public void onFailure(Counter counter) {
                    failure[0] = counter;
                }
            });
            assertTrue(waitFor(() -> failure[0] != null || started[0], 20000));
        } finally {
            ServerHosts.baseUrl = base;
        }
        assertEquals(3, failure[0].getCount());
        // An empty position id is refused before any session is looked up.
        final Counter[] empty = new Counter[1];
        assertNull(AdEventReporter.getInstance().createAd("", new com.cmcm.ad.engine.ad.load.AdLoadCallback() {
            @Override
            public void onSuccess(java.util.List<AdItem> ads) {
            }

            @Override
            public void onError(Counter counter) {
                empty[0] = counter;
            }
        }, false));
        assertEquals(5, empty[0].getCount());
    }

    @Test
    public void anH5GameInterstitialOpensItsLandingPageAndAFailedRewardedAdTellsThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BridgeWebView webView = new BridgeWebView(app);
        new GameWebViewConfigurator(webView).initWebView();
        ShadowWebView shadowWebView = Shadows.shadowOf(webView);
        // The page finished loading: the bridge asks the game's ad manager to load its ads.
        shadowWebView.getWebViewClient().onPageFinished(webView, "file:///game/index.html");
        assertTrue(waitFor(() -> adRequest(server, "YOUR_POS_ID") != null, 20000));
        assertTrue(AdTestSupport.awaitLoaded("YOUR_POS_ID", 20000));

        GameJsInterface js = (GameJsInterface) shadowWebView.getJavascriptInterface("GameJSInterface");
        // The page asks, from the bridge thread, whether an interstitial is ready.
        java.util.concurrent.FutureTask<Boolean> ready = new java.util.concurrent.FutureTask<>(() -> js.hasAdvertisement(0));
        new Thread(ready).start();
        assertTrue(waitFor(ready::isDone, 10000));
        assertTrue(ready.get());
        js.showAdvertisement(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent show = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(UIInterstitialActivity.class.getName(), show.getComponent().getClassName());
        UIInterstitialActivity activity = Robolectric.buildActivity(UIInterstitialActivity.class, show).setup().get();
        ViewGroup root = activity.findViewById(com.melratec.game.cn.R.id.interstitial_root_view);
        assertTrue(root.getChildCount() > 1);
        Button open = activity.findViewById(com.cmcm.ad.R.id.new_btn_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertTrue(showsText(root, "Ad YOUR_POS_ID-1"));

        // The shown ad pinged its impression tracking URL.
        assertTrue(waitFor(() -> requested(server, "/ad/impr/YOUR_POS_ID-1"), 10000));
        open.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent landing = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MarketAppWebActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.url("/ad/land/YOUR_POS_ID-1"), landing.getStringExtra("app_web_url"));

        // A rewarded ad shows over the main screen (created only: its first resume stays with the
        // test above). The game names no reward position, and the default one has no ad source,
        // so the load fails and the page is told no reward.
        Robolectric.buildActivity(MainActivity.class).create();
        js.showAdvertisement(1);
        assertTrue(waitFor(() -> "javascript:onAdvertisingResult(0)".equals(shadowWebView.getLastLoadedUrl()), 10000));
    }
}
