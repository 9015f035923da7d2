package com.cmcm.download.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.download.DownloadManager2;
import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.DownloadUtils;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The download service's start reasons: pause all and resume all, as the user or the system asked,
 * and the check that pauses APK downloads off Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    static StandInServer server;
    static byte[] apk;
    Application app;
    DownloadService service;
    int startId = 1;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
    }

    @After
    public void fullSpeed() {
        server.fileBytesPerSecond = 0;
    }

    /** A download of path running (slowly) as the game button queues it: user_op 2. */
    String running(String path) throws InterruptedException {
        server.serveFile(path, apk);
        server.fileBytesPerSecond = 200 * 1024;
        DownloadRequest request = new DownloadRequest(server.url(path));
        request.name = path.substring(path.lastIndexOf('/') + 1);
        request.onlyWifi = false;
        request.description = "{\"pkg_name\":\"com.example.service\",\"title\":\"Service\",\"user_op\":2}";
        assertNotNull(DownloadManager2.getInstance().insertDownload(request));
        if (service == null) {
            service = EngineSupport.startService(app);
        }
        String url = server.url(path);
        assertTrue(AdTestSupport.waitFor(() -> row(url) != null && row(url).loaded > 0, 20000));
        return url;
    }

    DownloadState row(String url) {
        return EngineSupport.row(app, url);
    }

    /** Starts the service as a sender of these extras would. */
    void start(String extra, Object value) {
        Intent intent = new Intent(app, DownloadService.class);
        if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        } else {
            intent.putExtra(extra, (Boolean) value);
        }
        service.onStartCommand(intent, 0, ++startId);
    }

    /** Paused: the thread stopped at its next block and marked the row waiting (193). */
    boolean paused(String url) throws InterruptedException {
        return AdTestSupport.waitFor(() -> row(url).state == 4 && row(url).code == 193, 20000);
    }

    boolean done(String url) throws InterruptedException {
        return AdTestSupport.waitFor(() -> row(url).state == 3, 20000);
    }

    static int userOp(DownloadState d) {
        return DownloadUtils.getJsonInt(d.extra, "user_op", -1);
    }

    @Test
    public void pauseAllAndResumeAllKeepTheUsersChoice() throws Exception {
        app = EngineSupport.useThisTestsApp(true);

        // The system pauses all (4) and resumes what the user had resumed (5).
        String first = running("/service/first.apk");
        start("key_reason_type", 4);
        assertTrue(paused(first));
        assertEquals(2, userOp(row(first)));
        start("key_reason_type", 5);
        assertTrue(done(first));
        assertArrayEquals(apk, Files.readAllBytes(new File(row(first).path).toPath()));

        // The user pauses all (2): resuming what the user resumed (3) leaves it paused; resume all
        // (1) resumes it.
        String second = running("/service/second.apk");
        start("key_reason_type", 2);
        assertTrue(paused(second));
        assertEquals(1, userOp(row(second)));
        start("key_reason_type", 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(4, row(second).state);
        start("key_reason_type", 1);
        assertTrue(done(second));
        assertEquals(2, userOp(row(second)));
        assertArrayEquals(apk, Files.readAllBytes(new File(row(second).path).toPath()));
    }

    @Test
    public void theThreadCheckPausesAnApkDownloadOffWifi() throws Exception {
        app = EngineSupport.useThisTestsApp(false);
        String url = running("/service/mobile.apk");
        start("key_check_download_thread", true);
        assertTrue(paused(url));
        long loaded = row(url).loaded;
        assertTrue(loaded > 0 && loaded < apk.length);
        // Paused, the service leaves the row alone.
        final int[] changes = new int[1];
        app.getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, changes[0]);
    }
}
