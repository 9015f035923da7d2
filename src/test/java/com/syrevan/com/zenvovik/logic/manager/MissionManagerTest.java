package com.syrevan.com.zenvovik.logic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.melratec.game.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Daily task reports (as a PK room reports a win): the server grants a level's coins once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionManagerTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void aDailyTaskLevelIsPaidOnceADay() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> !AppSaveAccountInfoUtils.getDeviceLoginAccessToken(app).isEmpty());
        String token = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(app);
        int before = server.coinsOf(token);
        final AtomicInteger done = new AtomicInteger();
        server.takeRequests("/v1/tasks/report");

        MissionManager.getInstance().requestDoneDailyTask(app, 95, 2, done::incrementAndGet);
        assertNotNull(server.awaitRequest("/v1/tasks/report", 10000));
        waitFor(() -> done.get() == 1);
        assertEquals(1, done.get());
        assertEquals(before + 200, server.coinsOf(token));

        // The same level again the same day: the server refuses, nothing is reported done.
        MissionManager.getInstance().requestDoneDailyTask(app, 95, 2, done::incrementAndGet);
        assertNotNull(server.awaitRequest("/v1/tasks/report", 10000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, done.get());
        assertEquals(before + 200, server.coinsOf(token));
    }
}
