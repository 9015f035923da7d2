package com.cmcm.ad.ui.view;

import static com.cmcm.ad.ui.view.VideoAdSupport.loadAd;
import static com.cmcm.ad.ui.view.VideoAdSupport.loadVideoAd;
import static com.cmcm.ad.ui.view.VideoAdSupport.render;
import static com.cmcm.ad.ui.view.VideoAdSupport.tracked;
import static com.cmcm.ad.ui.view.VideoAdSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The splash ad (type 11) picks its template by the served material: an HTML5 page zip is
 * cached, unpacked and shown, its script's "client" calls reaching the host; a video plays from
 * its cached file. The skip button skips (op 3).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdViewTest {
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
    public void anHtml5SplashShowsItsUnpackedPageWhoseScriptReachesTheHost() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("page/index.html"));
            out.write("<html><body><button onclick=\"client.jumpHomePage()\">Go</button></body></html>"
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        server.reports.setAdPage(zip.toByteArray());
        AdItem ad;
        try {
            ad = loadAd("3535197");
        } finally {
            server.reports.setAdPage(null);
        }
        List<Integer> ops = new ArrayList<>();
        List<Integer> prepared = new ArrayList<>();
        AdRenderer renderer = render(ad, ops, prepared);
        assertEquals(SplashAdView.class, renderer.getClass());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(0), prepared);
        View view = renderer.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.splash_ad_webview_layout).getVisibility());
        WebView web = view.findViewById(R.id.splash_ad_webview);
        ShadowWebView shadowWeb = shadowOf(web);
        String page = shadowWeb.getLastLoadedUrl();
        assertTrue(page, page.startsWith("file://") && page.endsWith("/page/index.html"));
        assertTrue(new java.io.File(page.substring("file://".length())).isFile());

        // The page's script: home (op 5), stay (op 4); then the skip button (op 3).
        Object client = shadowWeb.getJavascriptInterface("client");
        for (String call : new String[]{"jumpHomePage", "stopEnterHome"}) {
            Method m = client.getClass().getMethod(call);
            m.setAccessible(true);
            m.invoke(client);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        view.findViewById(R.id.webview_ad_skip).performClick();
        assertEquals(Arrays.asList(5, 4, 3), ops);
    }

    @Test
    public void aSplashAdWithAVideoShowsItsVideoLayoutPlaysAndSkips() throws Exception {
        AdItem ad = loadVideoAd(server, "3535196", 50011);
        List<Integer> ops = new ArrayList<>();
        List<Integer> prepared = new ArrayList<>();
        AdRenderer renderer = render(ad, ops, prepared);
        assertEquals(SplashAdView.class, renderer.getClass());
        assertTrue(waitFor(() -> tracked(server, ad.getCreativeId()).contains("start"), 10000));
        assertEquals(Collections.singletonList(0), prepared);
        View view = renderer.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.splash_ad_video_layout).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.splash_ad_image_layout).getVisibility());
        FixedTextureVideoView video = view.findViewById(R.id.splash_ad_video);
        assertEquals(DataSource.toDataSource(ad.getAdvertiser()), shadowOf(video.mediaPlayer).getDataSource());
        assertTrue(video.isPlaying());

        view.findViewById(R.id.video_ad_skip).performClick();
        assertEquals(Collections.singletonList(3), ops);
    }

}
