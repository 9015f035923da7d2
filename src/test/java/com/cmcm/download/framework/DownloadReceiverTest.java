package com.cmcm.download.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.DownloadUtils;
import com.melratec.game.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

/**
 * The download receiver's actions: the service's wake-up alarm, opening a finished download (or
 * downloading it again when its file is gone), retrying a failed one, the download list and hiding.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
    static final String PKG = "com.example.receivergame";
    static StandInServer server;
    static byte[] apk;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
    }

    /** An action for a row, addressed to the receiver as the engine's alarm addresses its own. */
    static Intent action(String name, Uri row) {
        return new Intent("android.intent.action.cm_DOWNLOAD_" + name, row)
                .setClassName(RuntimeEnvironment.getApplication(), DownloadReceiver.class.getName());
    }

    /** A game queued with the download button, run by the service until it ends. */
    static DownloadState gameDownload(Application app, String url) throws InterruptedException {
        DownloadUtils.handleDownloadClick("Receiver game", PKG, url, server.url("/games/receiver/icon.png"), false, 1);
        assertTrue(AdTestSupport.waitFor(() -> {
            DownloadState d = EngineSupport.row(app, url);
            return d != null && (d.state == 3 || d.state == 5);
        }, 20000));
        return EngineSupport.row(app, url);
    }

    @Test
    public void theWakeUpAlarmStartsTheService() throws Exception {
        Application app = EngineSupport.useThisTestsApp(true);
        // The alarm's intent as the service sets it.
        Intent alarm = new Intent("android.intent.action.cm_DOWNLOAD_WAKEUP").setClassName(app.getPackageName(), DownloadReceiver.class.getName());
        assertTrue(EngineSupport.deliver(app, alarm));
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void openShowsTheFileOrDownloadsItAgainWhenItIsGone() throws Exception {
        Application app = EngineSupport.useThisTestsApp(true);
        String url = server.url("/games/receiver/open.apk");
        server.serveFile("/games/receiver/open.apk", apk);
        EngineSupport.startService(app);
        DownloadState done = gameDownload(app, url);
        assertEquals(3, done.state);

        Shadows.shadowOf(app).clearNextStartedActivities();
        assertTrue(EngineSupport.deliver(app, action("OPEN", done.uri)));
        Intent view = EngineSupport.startedActivity(app, Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(new File(done.path)), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());

        // The file is gone: the row goes and the game downloads again.
        assertTrue(new File(done.path).delete());
        assertTrue(EngineSupport.deliver(app, action("OPEN", done.uri)));
        assertTrue(AdTestSupport.waitFor(() -> {
            DownloadState d = EngineSupport.row(app, url);
            return d != null && !done.uri.equals(d.uri) && d.state == 3;
        }, 20000));
        assertArrayEquals(apk, Files.readAllBytes(new File(EngineSupport.row(app, url).path).toPath()));
        assertEquals(2, server.takeRequests("/games/receiver/open.apk").size());
    }

    @Test
    public void retryDownloadsAFailedGameAgain() throws Exception {
        Application app = EngineSupport.useThisTestsApp(true);
        String url = server.url("/games/receiver/late.apk");
        EngineSupport.startService(app);
        DownloadState failed = gameDownload(app, url);
        assertEquals(404, failed.code);

        server.serveFile("/games/receiver/late.apk", apk);
        assertTrue(EngineSupport.deliver(app, action("RETRY", failed.uri)));
        assertTrue(AdTestSupport.waitFor(() -> {
            DownloadState d = EngineSupport.row(app, url);
            return d != null && d.state == 3;
        }, 20000));
        assertNotEquals(failed.uri, EngineSupport.row(app, url).uri);
        assertEquals(PKG, EngineSupport.row(app, url).fileKey);
    }

    static Uri row(Application app, int status) {
        ContentValues values = new ContentValues();
        values.put("uri", server.url("/games/receiver/" + status + ".apk"));
        values.put("status", status);
        values.put("visibility", 1);
        return app.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
    }

    static int visibility(Application app, Uri row) {
        try (Cursor c = app.getContentResolver().query(row, new String[]{"visibility"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    @Test
    public void hideAndListHideFinishedOrFailedRowsAndTheListOpensTheGameCenter() throws Exception {
        Application app = EngineSupport.useThisTestsApp(true);
        Uri finished = row(app, 200);
        Uri failed = row(app, 404);
        Uri running = row(app, 192);

        // Hide one row: only a finished one goes.
        assertTrue(EngineSupport.deliver(app, action("HIDE", finished)));
        assertTrue(EngineSupport.deliver(app, action("HIDE", running)));
        assertEquals(0, visibility(app, finished));
        assertEquals(1, visibility(app, running));

        // The list after failed downloads (type 1): every failed row goes, then the game center's
        // download screen opens.
        assertTrue(EngineSupport.deliver(app, action("LIST", failed).putExtra("type", 1)));
        assertEquals(0, visibility(app, failed));
        assertEquals(1, visibility(app, running));
        Intent list = EngineSupport.startedActivity(app, Intent.ACTION_MAIN);
        assertNotNull(list);
        assertEquals("com.cmcm.gamemaster", list.getComponent().getPackageName());
        assertEquals("com.cm.game.manage.AppDownloadManagerActivity", list.getComponent().getClassName());
        assertEquals(2, list.getByteExtra("src", (byte) 0));
    }
}
