package com.cmcm.ad.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.ad.R;
import com.cmcm.ad.adhandlelogic.impls.AdDownloadTipActivityInUi;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.download.framework.DownloadService;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * An app ad shown outside an activity (a view on the application's context) asks before a
 * download off Wi-Fi in the dialog activity; cancel or back closes it and no download starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadConfirmActivityTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void useThisTestsApp() {
        AdTestSupport.useThisTestsApp();
    }

    /** Clicks a Picks app ad (as the Picks loader builds it) rendered on the application's context. */
    static Intent clickAppAdOutsideAnActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject json = new JSONObject().put("title", "Confirm app").put("mt_type", 8).put("app_show_type", 50001)
                .put("pkg", "com.example.confirm").put("pkg_url", server.url("/ad/apk/confirm.apk"));
        PicksNativeAd ad = new PicksNativeAd(AdDetails.fromJson("3535180", json), "3535180", "3535180", app, null, 1);
        AdRenderer renderer = AdEventReporter.getInstance().createRenderer(app, ad, null, null);
        renderer.refresh();
        renderer.getView().performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent ask = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(ask);
        assertEquals(AdDownloadTipActivityInUi.class.getName(), ask.getComponent().getClassName());
        assertTrue((ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return ask;
    }

    @Test
    public void cancelOrBackClosesTheDialogAndStartsNoDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.takeRequests("/ad/apk/confirm.apk");
        ActivityController<AdDownloadTipActivityInUi> asked =
                Robolectric.buildActivity(AdDownloadTipActivityInUi.class, clickAppAdOutsideAnActivity()).setup();
        AdDownloadTipActivityInUi dialog = asked.get();
        // Off Wi-Fi: the plain dialog says the download will use mobile data.
        assertEquals(app.getString(R.string.downlaod_dialog_tip),
                ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(dialog.isFinishing());
        asked.pause().stop().destroy();

        AdDownloadTipActivityInUi again =
                Robolectric.buildActivity(AdDownloadTipActivityInUi.class, clickAppAdOutsideAnActivity()).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent started;
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            assertTrue(started.toString(), started.getComponent() == null
                    || !DownloadService.class.getName().equals(started.getComponent().getClassName()));
        }
        assertNull(server.awaitRequest("/ad/apk/confirm.apk", 500));
    }
}
