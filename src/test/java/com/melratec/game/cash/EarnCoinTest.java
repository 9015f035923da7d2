package com.melratec.game.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterel.PrefsManager;
import com.cmcm.ad.AdTestSupport;
import com.cmcm.ad.ui.view.base.AdBaseView;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.logic.dialog.NewUserCoinDialog;
import com.syrevan.com.zenvovik.logic.dialog.TypeEarnDialog;
import com.syrevan.com.zenvovik.logic.manager.ZenvoVikManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The earn-coin flow: a lit energy ball is tapped, its host activity asks the server to apply
 * for coins and then to add them, and the dialog shows what the server granted (a new user's
 * first time in the guide dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class EarnCoinTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Waits for a request to path while the main looper runs; null when none came. */
    static okhttp3.mockwebserver.RecordedRequest await(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            okhttp3.mockwebserver.RecordedRequest r = server.awaitRequest(path, 20);
            if (r != null) {
                return r;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /** Opens the home page with one lit ball. */
    static MainActivity openHome() {
        PrefsManager.setCoinCount(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /** Taps the home page's first ball and returns the activity the tap starts. */
    static Intent tapLitBall(MainActivity main) {
        main.findViewById(R.id.first_ball_view).performClick();
        Intent tap = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (tap != null && !AdEmptyActivity.class.getName().equals(tap.getComponent().getClassName())) {
            tap = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(tap);
        assertTrue(tap.getBooleanExtra("check_flag", false));
        return tap;
    }

    @Test
    public void tappingALitBallGrantsTheServersCoins() throws Exception {
        AdTestSupport.useThisTestsApp();
        // A new user's first tap: the guide grants the first coins in its own dialog, once.
        MainActivity main = openHome();
        Robolectric.buildActivity(AdEmptyActivity.class, tapLitBall(main)).setup();
        assertNotNull(await("/5/api/coin/add"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewUserCoinDialog);
        NewUserCoinDialog guide = (NewUserCoinDialog) ShadowDialog.getLatestDialog();
        TextView tip = guide.findViewById(com.syrevan.com.zenvovik.R.id.tv_input_present_tip);
        assertEquals("恭喜获得50金币", tip.getText().toString());
        assertTrue(PrefsManager.getInstance().hasFlag("cash_new_user_guide"));

        // Later taps: the earn dialog.
        Intent tap = tapLitBall(main);
        server.takeRequests("/5/api/coin/add");
        AdEmptyActivity host = Robolectric.buildActivity(AdEmptyActivity.class, tap).setup().get();
        assertNotNull(await("/5/api/coin/apply_add"));
        assertNotNull(await("/5/api/coin/add"));
        final TypeEarnDialog dialog = ZenvoVikManager.InstanceHolder.getInstance().typeEarnDialog;
        waitFor(() -> dialog.addCoin > 0);
        assertEquals(50, dialog.addCoin);
        String token = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(RuntimeEnvironment.getApplication());
        assertEquals(server.coinsOf(token), dialog.totalCoin);
        // The added coins count up on screen for 2 s.
        final TextView added = dialog.findViewById(com.syrevan.com.zenvovik.R.id.tv_add_coin_count);
        waitFor(() -> "50".equals(added.getText().toString()));
        assertEquals("50", added.getText().toString());

        // Taking the coins closes the dialog and its host.
        assertTrue(dialog.isShowing());
        dialog.getCoinButton.performClick();
        assertEquals("成功领取50金币", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());

        // The dialog shows the native ad the SDK holds for its placement (the home page preloads
        // it) and handles its click: on Wi-Fi the click closes the dialog and its host.
        assertTrue(AdTestSupport.awaitLoaded("3535102", 20000));
        host = Robolectric.buildActivity(AdEmptyActivity.class, tapLitBall(main)).setup().get();
        final TypeEarnDialog withAd = ZenvoVikManager.InstanceHolder.getInstance().typeEarnDialog;
        waitFor(() -> withAd.addCoin > 0);
        ViewGroup ad = withAd.findViewById(com.syrevan.com.zenvovik.R.id.type_earncoin_ad);
        String title = ((AdBaseView) ad.getChildAt(0)).getBindAd().getTitle();
        assertTrue(title, title.startsWith("Ad 3535102-") && AdTestSupport.showsText(ad, title));
        assertEquals(View.GONE, withAd.networkFailedGroup.getVisibility());
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ad.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(withAd.isShowing());
        assertTrue(host.isFinishing());
    }
}
