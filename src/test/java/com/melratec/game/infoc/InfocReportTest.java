package com.melratec.game.infoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import app.sdk.ServerHosts;

import com.melratec.game.MainActivity;
import com.melratec.game.cn.report.CoinsScenesReport;
import com.melratec.game.hack.report.DeviceInfoReport;
import com.melratec.game.main.app.module.ServiceProcessOnly;
import com.melratec.game.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import kinfoc.data.builder.DataBuilder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The stats pipeline: rows go out encoded to the stats host; rows that fail are cached as .ich
 * files and sent again when the :dog process's alarm fires.
 */
@RunWith(RobolectricTestRunner.class)
public class InfocReportTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void pauseFrames() {
        // Frames come only as the clock moves (Robolectric resets this after each test).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Waits for a stats post whose encoded body starts with the table's name. */
    static String awaitRow(String table, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            RecordedRequest post = server.awaitRequest("/c/v2/", 100);
            if (post != null) {
                String body = post.getBody().clone().readUtf8();
                if (body.startsWith(table + "|")) {
                    return body;
                }
            }
        }
        return null;
    }

    @Test
    public void theStartSendsTheDeviceReportEncoded() throws Exception {
        server.takeRequests("/c/v2/");
        Robolectric.buildActivity(MainActivity.class).setup();
        String row = awaitRow("qugame_funny_jc", 30000);
        assertNotNull(row);
        // table|common params&row fields, one line, as kfmt.dat describes
        assertTrue(row, row.contains("|xaid=") && row.contains("&ver=20222006&") && row.endsWith("\n"));
        assertTrue(row, row.trim().matches(".*&event_time=\\d+&network_public=\\d+&a=[12]&b=[12]&b1=[12]&b2=[12]&c=.*"
                + "&c2=[12]&d=([0-9a-f]{32}|unknown)&e=.*&h=([0-9a-f]{32}|unknown)&uptime=\\d+"));
    }

    @Test
    public void aRowTheServerMissesIsCachedAndSentByTheAlarm() throws Exception {
        long since = System.currentTimeMillis();
        // The stats client keeps the context of the app that first used it (one per JVM run here).
        Infoc.getInstance();
        Context stats = DataBuilder.getInstance().context;
        String base = ServerHosts.baseUrl;
        ServerHosts.baseUrl = "http://127.0.0.1:1";
        File cached;
        try {
            // the device report MainActivity sends at every start
            new DeviceInfoReport().report();
            cached = awaitCacheFile(new File(stats.getCacheDir(), "infoc_force"), "qugame_funny_jc_", since, 10000);
            assertNotNull(cached);
        } finally {
            ServerHosts.baseUrl = base;
        }
        server.takeRequests("/c/v2/");
        // The :dog process's start-up module arms the stats alarm; its broadcast resends the cache.
        new ServiceProcessOnly().execute();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) stats.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (long end = System.currentTimeMillis() + 5000; alarm == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                if (a.operation != null && "com.melratec.common.kinfoc.ActivityTimer".equals(
                        Shadows.shadowOf(a.operation).getSavedIntent().getAction())) {
                    alarm = a;
                }
            }
        }
        assertNotNull(alarm);
        alarm.operation.send();
        String row = awaitRow("qugame_funny_jc", 10000);
        assertNotNull(row);
        assertTrue(row, row.contains("&c2="));
        for (long end = System.currentTimeMillis() + 3000; cached.exists() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(false, cached.exists());
    }

    @Test
    public void aGameRowGoesOutThroughBaseReportAndZeroCoinsSendNone() throws Exception {
        server.takeRequests("/c/v2/");
        CoinsScenesReport.report("2001", (byte) 9, 0);
        CoinsScenesReport.report("2001", (byte) 9, 30);
        String row = awaitRow("qugame_coins_scenes", 10000);
        assertNotNull(row);
        assertTrue(row, row.contains("&game_id=2001&coins_scene=9&coins_num=30&uptime="));
    }

    @Test
    public void aCachedFileOverOneBufferIsReadBackWhole() throws Exception {
        byte[] row = new byte[2500];
        for (int i = 0; i < row.length; i++) {
            row[i] = (byte) ('a' + i % 26);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t_1.ich");
        java.nio.file.Files.write(file.toPath(), row);
        assertEquals(new String(row, "UTF-8"), new String(FileCache.readFile(file), "UTF-8"));
    }

    /** A cache file of the table written since the given time (its name ends in _<ms>.ich). */
    static File awaitCacheFile(File dir, String prefix, long since, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    if (name.startsWith(prefix) && name.endsWith(".ich")
                            && Long.parseLong(name.substring(prefix.length(), name.length() - 4)) >= since) {
                        return f;
                    }
                }
            }
        }
        return null;
    }
}
