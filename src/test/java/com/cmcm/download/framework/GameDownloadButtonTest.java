package com.cmcm.download.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.DownloadUtils;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The game download button: each click starts, pauses, resumes or installs by the row's state;
 * the package-added broadcast reports and removes the download, and a click on an installed game
 * starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadButtonTest {
    static final String PATH = "/games/button/game.apk";
    static final String PKG = "com.example.buttongame";
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @After
    public void fullSpeed() {
        server.fileBytesPerSecond = 0;
    }

    static void click(String url) {
        DownloadUtils.handleDownloadClick("Button game", PKG, url, server.url("/games/button/icon.png"), false, 1);
    }

    @Test
    public void theButtonDownloadsPausesResumesAndInstallsTheGame() throws Exception {
        final Application app = EngineSupport.useThisTestsApp(true);
        byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        server.serveFile(PATH, apk);
        server.fileBytesPerSecond = 200 * 1024;
        final String url = server.url(PATH);

        // Start: a Wi-Fi-only row for the game, then the service downloads it.
        click(url);
        DownloadState queued = EngineSupport.row(app, url);
        assertEquals(PKG, queued.fileKey);
        assertTrue(queued.wifiOnly);
        assertEquals(server.url("/games/button/icon.png"), DownloadUtils.getJsonString(queued.extra, "icon_url"));
        EngineSupport.startService(app);
        assertTrue(AdTestSupport.waitFor(() -> EngineSupport.row(app, url).loaded > 0, 20000));

        // Pause: the thread stops at its next block and marks the row waiting.
        click(url);
        assertTrue(AdTestSupport.waitFor(() -> EngineSupport.row(app, url).state == 4
                && EngineSupport.row(app, url).code == 193, 20000));
        assertEquals(1, DownloadUtils.getJsonInt(EngineSupport.row(app, url).extra, "user_op", -1));
        server.fileBytesPerSecond = 0;
        assertEquals(1, server.takeRequests(PATH).size());

        // Resume: the rest of the file, to the end.
        click(url);
        assertTrue(AdTestSupport.waitFor(() -> EngineSupport.row(app, url).state == 3, 20000));
        List<RecordedRequest> resumed = server.takeRequests(PATH);
        assertEquals(1, resumed.size());
        assertNotNull(resumed.get(0).getHeader("Range"));
        DownloadState done = EngineSupport.row(app, url);
        assertArrayEquals(apk, Files.readAllBytes(new File(done.path).toPath()));

        // Install: the system installer for the file.
        Shadows.shadowOf(app).clearNextStartedActivities();
        click(url);
        Intent install = EngineSupport.startedActivity(app, Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(new File(done.path)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The system reports the game installed: the download and its file go.
        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        Shadows.shadowOf(app.getPackageManager()).installPackage(installed);
        assertTrue(EngineSupport.deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG))));
        boolean gone = AdTestSupport.waitFor(() -> EngineSupport.row(app, url) == null, 20000);
        assertTrue("left: " + EngineSupport.row(app, url), gone);
        assertFalse(new File(done.path).exists());

        // Installed: a click starts no download.
        click(url);
        assertNull(EngineSupport.row(app, url));
    }
}
