package com.melratec.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.sdk.ServerHosts;

import com.cmcm.ad.AdTestSupport;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.adapter.PermissionManager;
import com.melratec.game.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The start as Android runs it: the Application from the manifest, the splash, which opens
 * MainActivity, and the home page, which asks the server for its game list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        // Frames come only as the clock moves, so the home page's endless animations don't spin.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void splashOpensMainWithTheHomeList() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login SDK registered this device with the server on the way.
        assertNotNull(server.awaitRequest("/6/cgi/device_register", 5000));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(server.awaitRequest("/v1/games/home", 5000));
        RecyclerView home = main.findViewById(R.id.main_recycler);
        // The stand-in's catalogue: the games card with its two games, by their titles.
        ArrayList<View> shown = new ArrayList<>();
        home.findViewsWithText(shown, "Solo game", View.FIND_VIEWS_WITH_TEXT);
        home.findViewsWithText(shown, "H5 game", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, shown.size());
        assertEquals(View.GONE, main.findViewById(R.id.main_error_layout).getVisibility());
    }

    @Test
    public void adsStillPreloadWhenTheUserRefusesLocation() throws Exception {
        AdTestSupport.useThisTestsApp();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // A new process has no prompt open (the other starts in this JVM left theirs unanswered).
        PermissionManager.getInstance().requesting = false;
        server.takeRequests("/b/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first resume asks for location alone; the user refuses it.
        ShadowActivity.PermissionsRequest ask = Shadows.shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ask.requestedPermissions);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The home's ad positions preload without location, and later permission checks go ahead.
        assertTrue("ads preloaded", AdTestSupport.waitFor(() -> server.requests().stream().anyMatch(r ->
                "/b/".equals(r.getRequestUrl().encodedPath()) && "3535103".equals(r.getRequestUrl().queryParameter("posid"))), 20000));
        assertFalse(PermissionManager.getInstance().requesting);
    }

    @Test
    public void homePageShowsItsErrorViewWhenTheServerIsDown() throws Exception {
        String server = ServerHosts.baseUrl;
        ServerHosts.baseUrl = "http://127.0.0.1:1";
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, main.findViewById(R.id.main_error_layout).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.main_recycler).getVisibility());
        } finally {
            ServerHosts.baseUrl = server;
        }
    }
}
