package com.melratec.game.crash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melratec.game.MainActivity;
import com.melratec.game.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Crash capture: the app's uncaught-exception handler writes the crash file, starts the crash
 * report service, and the next start zips and uploads the file.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void pauseFramesAndClearCrashFiles() {
        // Frames come only as the clock moves (Robolectric resets this after each test).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        MyCrashHandler.deleteFiles(MyCrashHandler.getInstance().listCrashFiles("crash_"));
    }



    static File crashFor(String message) throws Exception {
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException(message);
            }
        }, "crashing");
        crashing.start();
        crashing.join();
        File[] files = MyCrashHandler.getInstance().listCrashFiles("crash_");
        assertNotNull(files);
        for (File f : files) {
            if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(message)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void anUncaughtExceptionIsWrittenAndTheNextStartUploadsIt() throws Exception {
        File crash = crashFor("boom at the first start");
        assertNotNull(crash);
        String text = new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("----exception stack trace----") && text.contains("\ndumpkey="));

        server.takeRequests("/crash/upload");
        Robolectric.buildActivity(MainActivity.class).setup();
        RecordedRequest upload = server.awaitRequest("/crash/upload", 15000);
        assertNotNull(upload);
        String body = upload.getBody().clone().readString(StandardCharsets.ISO_8859_1);
        // a multipart post of the zip, whose entry carries the crash file's name
        assertTrue(body.contains("name=\"type\"") && body.contains("dump"));
        assertTrue(body.contains(crash.getName()));
        for (long end = System.currentTimeMillis() + 3000; crash.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertFalse(crash.exists());
    }

    @Test
    public void theCrashReportServiceSendsTheReportAndTheDumpOfItsKey() throws Exception {
        File crash = crashFor("boom for the report service");
        assertNotNull(crash);
        Intent start;
        do {
            start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(start);
        } while (start.getComponent() == null
                || !CrashReportService.class.getName().equals(start.getComponent().getClassName()));
        String dumpKey = start.getStringExtra("extra_dumpkey");

        server.takeRequests("/crash/report");
        server.takeRequests("/crash/dump");
        Robolectric.buildService(CrashReportService.class, start).create().startCommand(0, 1);
        RecordedRequest report = server.awaitRequest("/crash/report", 10000);
        assertNotNull(report);
        assertEquals(dumpKey, report.getRequestUrl().queryParameter("dumpkey"));
        RecordedRequest dump = server.awaitRequest("/crash/dump", 10000);
        assertNotNull(dump);
        String body = dump.getBody().clone().readString(StandardCharsets.UTF_8);
        assertTrue(body.contains("boom for the report service"));
    }

    @Test
    public void onlyTheThreeNewestCrashFilesAreKept() throws Exception {
        String dir = MyCrashHandler.getLogDir();
        String[] names = {"crash_0.0.0.0_20240101_000001.txt", "crash_0.0.0.0_20240101_000002.txt",
                "crash_0.0.0.0_20240101_000003.txt", "crash_0.0.0.0_20240101_000004.txt"};
        for (String name : names) {
            Files.write(new File(dir, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        File newest = crashFor("boom over the limit");
        assertNotNull(newest);
        File[] kept = MyCrashHandler.getInstance().listCrashFiles("crash_");
        String[] keptNames = new String[kept.length];
        for (int i = 0; i < kept.length; i++) {
            keptNames[i] = kept[i].getName();
        }
        assertArrayEquals(new String[] {newest.getName(), names[3], names[2], names[1]}, keptNames);
    }
}
