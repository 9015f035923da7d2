package com.melratec.game.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.widget.UpgradeDialog;
import com.melratec.game.main.service.ApkUpgrader;
import com.melratec.game.main.service.DogService;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The upgrade check: a newer version on the server opens the upgrade dialog; its confirm
 * downloads the APK through DogService, checks the MD5 and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    static StandInServer server;
    static int offered;
    static final byte[] APK = "placeholder upgrade apk".getBytes();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        server.serveFile("/apk/upgrade.apk", APK);
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The upgrader fixes its folder once per process, on external storage with room for the
        // download (each test here gets new storage dirs; keep the process's one).
        ShadowEnvironment.setExternalStorageDirectory(new File(ApkUpgrader.apkDir).getParentFile().getParentFile().toPath());
        ShadowStatFs.registerStats(new File(ApkUpgrader.apkDir), 100000, 100000, 100000);
    }

    @After
    public void noNewerVersion() {
        server.games.clearAppVersion();
    }

    static <T> T await(java.util.concurrent.Callable<T> check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        T value = check.call();
        while (value == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            value = check.call();
        }
        return value;
    }

    /** Starts MainActivity with a newer version offered and confirms its upgrade dialog. */
    Intent confirmUpgrade(String md5) throws Exception {
        // each test offers a version newer than any seen, which the daily limit lets through
        server.games.setAppVersion("9.9.9", 99999000 + ++offered, server.url("/apk/upgrade.apk"), md5, "What is new");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null, 8000);
        assertNotNull(dialog);
        assertEquals("发现新版本9.9.9", ((TextView) dialog.findViewById(R.id.upgrade_title)).getText().toString());
        assertEquals("What is new", ((TextView) dialog.findViewById(R.id.update_msg_text)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent start;
        do {
            start = Shadows.shadowOf(app).getNextStartedService();
            assertNotNull(start);
        } while (start.getComponent() == null || !DogService.class.getName().equals(start.getComponent().getClassName())
                || !start.hasExtra("extra_download"));
        assertEquals(server.url("/apk/upgrade.apk"), start.getStringExtra("download_url"));
        new File(ApkUpgrader.apkDir, "qugame_cn.apk").delete();
        Robolectric.buildService(DogService.class, start).create().startCommand(0, 1);
        return start;
    }

    @Test
    public void aNewerVersionOpensTheDialogAndItsDownloadOpensTheInstaller() throws Exception {
        confirmUpgrade(String.format("%032x", new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("MD5").digest(APK))));
        Application app = RuntimeEnvironment.getApplication();
        Intent install = await(() -> {
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }, 15000);
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.melratec.game.cn.update", install.getData().getAuthority());
        assertTrue(new File(ApkUpgrader.apkDir, "qugame_cn.apk").isFile());
    }

    @Test
    public void aDownloadWithAnotherMd5IsNotInstalled() throws Exception {
        Intent start = confirmUpgrade("0123456789abcdef0123456789abcdef");
        Application app = RuntimeEnvironment.getApplication();
        // the download completes (its file appears), yet no installer opens
        File downloaded = await(() -> {
            File[] files = new File(ApkUpgrader.apkDir).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && f.length() == APK.length) {
                        return f;
                    }
                }
            }
            return null;
        }, 15000);
        assertNotNull(downloaded);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
        assertFalse(new File(ApkUpgrader.apkDir, "qugame_cn.apk").exists());
    }

    @Test
    public void aManualCheckWithoutANewerVersionSaysSo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeChecker.getInstance().checkUpgrade(activity, UpgradeChecker.MANUAL_CHECK);
        String text = await(() -> ShadowToast.getTextOfLatestToast(), 5000);
        assertEquals(activity.getString(R.string.upgrade_already_newest), text);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aClosedAutoDialogStaysClosedTheSameDay() throws Exception {
        server.games.setAppVersion("9.9.9", 99999000 + ++offered, server.url("/apk/upgrade.apk"), "", "What is new");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeChecker.getInstance().checkUpgrade(activity, UpgradeChecker.AUTO_CHECK);
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog(), 8000);
        assertTrue(dialog instanceof UpgradeDialog);
        dialog.findViewById(R.id.quit_btn).performClick();
        assertFalse(dialog.isShowing());
        ShadowDialog.reset();
        server.takeRequests("/v1/quyouxi/appversion");
        UpgradeChecker.getInstance().checkUpgrade(activity, UpgradeChecker.AUTO_CHECK);
        assertNotNull(await(() -> server.awaitRequest("/v1/quyouxi/appversion", 100), 5000));
        // the reply is handled on the main thread: give it time to arrive
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // a manual check still offers it
        UpgradeChecker.getInstance().checkUpgrade(activity, UpgradeChecker.MANUAL_CHECK);
        assertTrue(await(() -> ShadowDialog.getLatestDialog(), 8000) instanceof UpgradeDialog);
    }
}
