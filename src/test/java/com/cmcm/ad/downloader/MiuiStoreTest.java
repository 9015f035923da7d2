package com.cmcm.ad.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.state.AdSettings;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.ui.util.miui.MiuiShopIntents;
import com.cmcm.ad.ui.util.miui.MiuiShopManager;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * An app ad of a Xiaomi store placement, clicked on a MIUI device, opens the device's store at the
 * app's page (the intent is the result); the store's install-result broadcast marks the ad's
 * report as a store card and, once installed (code 4), opens the app and stops listening.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiStoreTest {
    static final String PKG = "com.example.storeapp";
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void useThisTestsApp() {
        AdTestSupport.useThisTestsApp();
    }

    static Intent storePage() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PKG + "&back=true"))
                .setPackage("com.xiaomi.market");
    }

    /** The device's Xiaomi store, which shows app pages. */
    static void installStore(Application app) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.xiaomi.market";
        store.activityInfo.name = "com.xiaomi.market.ui.AppDetailActivity";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(storePage(), store);
    }

    @Test
    public void aStorePlacementsAppAdOpensTheXiaomiStoreAndTheInstalledAppOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("MI-ONE");
        installStore(app);
        server.reports.setAdApp(PKG, "/ad/apk/storeapp.apk", "apk".getBytes());
        AdItem ad;
        try {
            assertTrue(AdTestSupport.awaitLoaded("108287", 20000));
            ad = AdEventReporter.getInstance().createAd("108287", null, false);
        } finally {
            server.reports.setAdApp(null, null, null);
        }
        assertNotNull(ad);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        AdRenderer renderer = AdEventReporter.getInstance().createRenderer(host, ad, null, null);
        View view = renderer.getView();
        frame.addView(view);
        renderer.refresh();
        renderer.show();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        view.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(storePage().filterEquals(opened));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
        MiuiShopManager shop = MiuiShopManager.getInstance();
        AdSettings pending = shop.pendingAds.get(PKG);
        assertEquals("108287", pending.getKey());

        // Downloading in the store (2): the ad's report is marked as a store card.
        app.sendBroadcast(new Intent("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT")
                .putExtra("errorCode", 2).putExtra("packageName", PKG));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Boolean.TRUE, pending.getValue("is_miui_shop_card"));
        assertTrue(shop.pendingAds.containsKey(PKG));

        // Installed (4): the app opens, and the manager forgets the ad and stops listening.
        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        Shadows.shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(PKG, PKG + ".MainActivity");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        app.sendBroadcast(new Intent("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT")
                .putExtra("errorCode", 4).putExtra("packageName", PKG));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent app2 = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(main, app2.getComponent());
        assertTrue(shop.pendingAds.isEmpty());
        assertFalse(Shadows.shadowOf(app).hasReceiverForIntent(new Intent("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT")));
    }

    static AdItem storeCard(String land) throws Exception {
        org.json.JSONObject json = new org.json.JSONObject().put("title", "Store app").put("mt_type", 8)
                .put("pkg", PKG).put("land_url", land);
        return new com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd(
                com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails.fromJson("108288", json),
                "108288", "1", RuntimeEnvironment.getApplication(), null, 0);
    }

    @Test
    public void noStorePageOrNoStoreOnTheDeviceOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(MiuiShopIntents.buildMarketIntent(storeCard("{\"web_url\":\"http://example.com\"}")));
        assertNull(MiuiShopIntents.buildMarketIntent(storeCard(server.url("/ad/land/108288-1"))));
        Intent page = MiuiShopIntents.buildMarketIntent(
                storeCard("{\"miui_download_url\":\"market://details?id=" + PKG + "&back=true\"}"));
        assertTrue(storePage().filterEquals(page));
        // The store is not installed: the page is not opened.
        assertFalse(MiuiShopIntents.launchIntent(page));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
