package com.cmcm.ad.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.ad.R;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.market.activity.MarketAppWebActivity;
import com.cmcm.ad.ui.view.widget.CycleViewPager;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The banner carousel (type 14): its items come from the ad's landing JSON, and a tap on one
 * opens that item's page. The one-tap curtain (type 10): the curtain drops, then the download
 * area slides in. The ad tag shows the logo of the ad's source.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselAndCurtainTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void useThisTestsApp() {
        AdTestSupport.useThisTestsApp();
    }

    /** An ad as the ad server sends it, read by the SDK's parser, shown as the given view type. */
    static AdItem ad(JSONObject json, int type) {
        PicksNativeAd ad = new PicksNativeAd(AdDetails.fromJson("3535114", json), "3535114", "1",
                RuntimeEnvironment.getApplication(), null, 0);
        ad.setAdType(type);
        return ad;
    }

    static View show(Activity host, AdItem ad) {
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        AdRenderer renderer = AdEventReporter.getInstance().createRenderer(host, ad, null, null);
        View view = renderer.getView();
        frame.addView(view);
        renderer.refresh();
        renderer.show();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return view;
    }

    static JSONObject item(int id, String page) throws Exception {
        return new JSONObject().put("ac", 1).put("mpa_id", id).put("title", "Banner " + id)
                .put("pic_url", server.url("/ad/img/3535114.png")).put("pkg_url", page);
    }

    @Test
    public void aTapOnACarouselItemOpensThatItemsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String first = server.url("/ad/land/banner-1");
        String second = server.url("/ad/land/banner-2");
        JSONObject list = new JSONObject().put("mpa", new JSONArray()
                .put(item(1, first)).put(item(2, second)).put("not an item"));
        // A carousel card: a web ad (mt_type 64) of show type 70008, its items in land_url.
        JSONObject json = new JSONObject().put("title", "Carousel").put("mt_type", 64).put("app_show_type", 70008)
                .put("pkg_url", server.url("/ad/land/3535114-1")).put("land_url", list.toString());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View card = show(host, ad(json, 14));
        CycleViewPager pager = card.findViewById(R.id.polling_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Two items: four pages (the wrap copies at both ends) and two dots.
        assertEquals(4, pager.pageViews.size());
        assertEquals(2, pager.indicators.length);
        assertEquals(1, pager.viewPager.getCurrentItem());

        pager.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(pager.pageViews.get(2).performClick());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MarketAppWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(second, opened.getStringExtra("app_web_url"));

        // No list in the landing field: the carousel hides.
        json.put("land_url", "{}");
        CycleViewPager empty = show(host, ad(json, 14)).findViewById(R.id.polling_view_pager);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Lets millis pass frame by frame (one idle runs the frames due at its end only). */
    static void frames(int millis) {
        for (int t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theCurtainDropsThenTheDownloadAreaSlidesIn() throws Exception {
        JSONObject json = new JSONObject().put("title", "One tap").put("mt_type", 8).put("app_show_type", 50001)
                .put("pkg", "com.example.onetap").put("pic_url", server.url("/ad/img/3535114.png"))
                .put("background", server.url("/ad/img/3535114.png"))
                .put("pkg_url", server.url("/ad/apk/onetap.apk"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View card = show(host, ad(json, 10));
        View download = card.findViewById(R.id.acc_onetap_result_ad_dl_layout);
        android.view.ViewGroup curtain = card.findViewById(R.id.acc_onetap_res_ad_curtain);
        // Until the curtain has dropped the download area stays out of sight.
        assertEquals(0f, download.getAlpha(), 0f);
        assertTrue(download.findViewById(R.id.btn_download).isShown());
        // The curtain takes 600 ms to drop; the frame drawn then finds it reached (Robolectric
        // draws no frames: the test draws the curtain as a frame does).
        frames(700);
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                card.getWidth(), card.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        ReflectionHelpers.callInstanceMethod(curtain, "dispatchDraw",
                ReflectionHelpers.ClassParameter.from(android.graphics.Canvas.class, frame));
        // The area fades in after 300 ms, over 400 ms.
        frames(500);
        assertTrue(download.getAlpha() > 0f && download.getAlpha() < 1f);
        frames(500);
        assertEquals(1f, download.getAlpha(), 0f);
        assertEquals(View.VISIBLE, curtain.getVisibility());
    }

    @Test
    public void theAdTagShowsTheLogoOfTheAdsSource() throws Exception {
        JSONObject json = new JSONObject().put("title", "One tap").put("res_type", 105)
                .put("pkg", "com.example.onetap").put("pic_url", server.url("/ad/img/3535114.png"));
        // As the picks loader wraps a served ad (source type 1).
        PicksNativeAd ad = new PicksNativeAd(AdDetails.fromJson("3535114", json), "3535114", "1",
                RuntimeEnvironment.getApplication(), null, 1);
        ad.setAdType(10);
        android.widget.ImageView tag = show(Robolectric.buildActivity(Activity.class).setup().get(), ad)
                .findViewById(R.id.cm_ad_tag);
        assertEquals(R.drawable.logo_inmobi, Shadows.shadowOf(tag.getDrawable()).getCreatedFromResId());
    }
}
