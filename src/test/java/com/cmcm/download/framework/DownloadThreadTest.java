package com.cmcm.download.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.download.DownloadManager2;
import com.cmcm.download.state.DownloadState;
import com.melratec.game.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The download engine's answers to the server: a moved file is followed, a busy server is asked
 * again, a file that is no APK and a missing file end the download in the error state.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {
    static StandInServer server;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void setUp() {
        app = EngineSupport.useThisTestsApp(false);
        EngineSupport.startService(app);
    }

    /** Queues a download of path as the engine's callers do, and waits until it has ended. */
    DownloadState download(String path) throws InterruptedException {
        DownloadRequest request = new DownloadRequest(server.url(path));
        request.name = path.substring(path.lastIndexOf('/') + 1);
        request.onlyWifi = false;
        request.description = "{\"pkg_name\":\"com.example.engine\",\"title\":\"Engine\"}";
        assertNotNull(DownloadManager2.getInstance().insertDownload(request));
        String url = server.url(path);
        assertTrue(AdTestSupport.waitFor(() -> {
            DownloadState d = EngineSupport.row(app, url);
            return d != null && (d.state == 3 || d.state == 5);
        }, 20000));
        return EngineSupport.row(app, url);
    }

    static byte[] apk() throws Exception {
        // Any parseable APK: the one the build packs.
        return Files.readAllBytes(new File("target/resources.ap_").toPath());
    }

    @Test
    public void aMovedFileIsFollowedToItsNewPlace() throws Exception {
        byte[] apk = apk();
        server.serveFile("/engine/new/game.apk", apk);
        server.redirect("/engine/old/game.apk", "/engine/new/game.apk");
        DownloadState done = download("/engine/old/game.apk");
        assertEquals(3, done.state);
        assertEquals(200, done.code);
        assertArrayEquals(apk, Files.readAllBytes(new File(done.path).toPath()));
        assertEquals(1, server.takeRequests("/engine/old/game.apk").size());
        assertEquals(1, server.takeRequests("/engine/new/game.apk").size());
    }

    @Test
    public void aBusyServerIsAskedAgain() throws Exception {
        byte[] apk = apk();
        server.serveFile("/engine/busy.apk", apk);
        server.unavailableOnce("/engine/busy.apk", 1);
        DownloadState done = download("/engine/busy.apk");
        assertEquals(3, done.state);
        assertArrayEquals(apk, Files.readAllBytes(new File(done.path).toPath()));
        List<RecordedRequest> asked = server.takeRequests("/engine/busy.apk");
        assertEquals(2, asked.size());
    }

    @Test
    public void aLinkWithoutAKnownExtensionIsTakenForAnApk() throws Exception {
        server.serveFile("/engine/get/2001", apk());
        DownloadState done = download("/engine/get/2001");
        assertEquals(3, done.state);
        assertEquals("application/vnd.android.package-archive", done.tag);
        assertTrue(done.path.endsWith(".apk"));
    }

    @Test
    public void aFileThatIsNoApkAndAMissingFileEndInTheErrorState() throws Exception {
        server.serveFile("/engine/broken.apk", "not an archive".getBytes(StandardCharsets.UTF_8));
        DownloadState broken = download("/engine/broken.apk");
        assertEquals(5, broken.state);
        assertEquals(564, broken.code);
        File[] left = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).listFiles((d, n) -> n.startsWith("broken"));
        assertEquals(0, left.length);

        DownloadState missing = download("/engine/missing.apk");
        assertEquals(5, missing.state);
        assertEquals(404, missing.code);
        assertFalse(new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "missing.apk").exists());
    }
}
