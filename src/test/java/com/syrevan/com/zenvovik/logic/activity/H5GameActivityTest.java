package com.syrevan.com.zenvovik.logic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.webkit.WebView;

import com.melratec.game.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The knife game page (task 32): it loads the task's page, and the page's start call asks the
 * server for a game id. WebView JS does not run here: the test calls the JS interface as the page
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * The game opens at most once per 2 s of the device clock (ClickThrottle); the clock starts
     * again with each test while the throttle keeps the last call of an earlier test of the run.
     */
    static void allowNextClick() throws Exception {
        java.lang.reflect.Field last = com.alterel.security.util.ClickThrottle.class.getDeclaredField("lastCallTime");
        last.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicLong) last.get(null)).set(0);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void theGamesStartIsReportedToTheServer() throws Exception {
        String page = server.url("/h5/game/fly_knife/html/");
        allowNextClick();
        H5GameActivity.start(RuntimeEnvironment.getApplication(), "32", page, 10000);
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, open).setup().get();
        WebView web = findWebView(game.getWindow().getDecorView());
        assertEquals(page, Shadows.shadowOf(web).getLastLoadedUrl());

        server.takeRequests("/5/api/fly_knife/start");
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("GameJSInterface");
        Method start = bridge.getClass().getMethod("onGameStart");
        start.setAccessible(true);
        start.invoke(bridge);
        assertNotNull(server.awaitRequest("/5/api/fly_knife/start", 10000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
