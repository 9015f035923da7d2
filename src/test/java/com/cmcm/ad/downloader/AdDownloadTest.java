package com.cmcm.ad.downloader;

import static com.cmcm.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.AdTestSupport;
import com.cmcm.ad.R;
import com.cmcm.ad.downloader.receiver.InstallBroadcastReceiver;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdRenderer;
import com.cmcm.ad.install.InstallApkActivity;
import com.cmcm.download.DownloadManager2;
import com.cmcm.download.framework.DownloadDbProxy;
import com.cmcm.download.framework.DownloadMonitor;
import com.cmcm.download.framework.DownloadService;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.AppContextHolder;
import com.cmcm.download.util.BackgroundHandlerThread;
import com.melratec.game.cn.delegate.AdEventReporter;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * An app-download ad from the ad server, clicked: the confirm dialog, the download helper, the
 * download engine against the stand-in server (paused and resumed with a Range request), the
 * progress notification, the completion report, the installer screen, and the package-added
 * broadcast that marks the download installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {
    static final String APK_PATH = "/ad/apk/placeholder.apk";
    static final String PKG = "com.example.placeholder";
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Before
    public void useThisTestsApp() {
        // One JVM runs every test: the SDK's singletons keep the first Application they saw, and
        // registered its receivers and observers there; a process holds its own.
        Application app = RuntimeEnvironment.getApplication();
        boolean setUpElsewhere = AdSdkCore.getInstance().appContext != app;
        AdTestSupport.useThisTestsApp();
        AppContextHolder.context = app;
        if (setUpElsewhere) {
            DownloadMonitor monitor = DownloadManager2.getInstance().listenerDepot;
            monitor.context = app;
            BackgroundHandlerThread.post(new DownloadMonitor.TableWatchTask(monitor));
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            app.registerReceiver(new InstallBroadcastReceiver(), filter);
        }
    }

    static DownloadState download(Application app) {
        List<DownloadState> all = DownloadDbProxy.queryAllItems(app);
        for (DownloadState d : all) {
            if (server.url(APK_PATH).equals(d.url)) {
                return d;
            }
        }
        return null;
    }

    /** The next service the app started of this class, as Android would hand it the intent. */
    static Intent startedService(Application app, Class<?> service) {
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    static Intent startedActivity(Application app, Class<?> activity) {
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Clicks the ad's download button and confirms the dialog shown off Wi-Fi. */
    static void clickDownloadAndConfirm(Activity host) {
        host.findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_ok).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aDownloadAdRunsFromClickToInstalled() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A device with mounted storage and room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 1 << 20, 1 << 19, 1 << 19);
        // Any parseable APK does as the ad's app: the one the build packs.
        byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        server.reports.setAdApp(PKG, APK_PATH, apk);
        server.fileBytesPerSecond = 200 * 1024;
        try {
            assertTrue(AdTestSupport.awaitLoaded("3535180", 20000));
            AdItem ad = AdEventReporter.getInstance().createAd("3535180", null, false);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            AdRenderer renderer = AdEventReporter.getInstance().createRenderer(host, ad, null, null);
            FrameLayout frame = new FrameLayout(host);
            host.setContentView(frame);
            frame.addView(renderer.getView());
            renderer.refresh();

            // Click: the helper inserts the download, the provider starts the download service.
            clickDownloadAndConfirm(host);
            Robolectric.buildService(DownloadService.class, startedService(app, DownloadService.class)).create().startCommand(0, 1);
            assertTrue(waitFor(() -> download(app) != null && download(app).loaded > 0, 20000));
            // The running download shows its progress notification.
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(waitFor(() -> Shadows.shadowOf(notifications).getNotification(3333) != null, 5000));

            // Click while running: paused; the download thread stops at its next block and
            // marks the row paused (193), with part of the file on disk.
            clickDownloadAndConfirm(host);
            assertTrue(waitFor(() -> download(app).state == 4 && download(app).code == 193, 20000));
            server.fileBytesPerSecond = 0;
            long partial = download(app).loaded;
            assertTrue(partial > 0 && partial < apk.length);
            assertEquals(1, server.takeRequests(APK_PATH).size());

            // Click again: resumed from where it stopped, to the end.
            clickDownloadAndConfirm(host);
            assertTrue(waitFor(() -> download(app).state == 3, 20000));
            List<RecordedRequest> resumed = server.takeRequests(APK_PATH);
            assertEquals(1, resumed.size());
            // It asks for the rest from the file's end, which the row's count may lag behind.
            String range = resumed.get(0).getHeader("Range");
            long from = Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')));
            assertTrue(from >= partial && from < apk.length);
            DownloadState done = download(app);
            assertArrayEquals(apk, Files.readAllBytes(new File(done.path).toPath()));
            // The finished download is reported (action 5) through the app's report writer.
            assertTrue(waitFor(() -> ShadowLog.getLogsForTag("Infoc_report").stream().anyMatch(
                    l -> l.msg.contains("_app_download_mainprocess") && l.msg.contains("\"action\":5")), 5000));
            assertEquals(PKG, done.fileKey);

            // Done: the installer screen opens for the file.
            final Intent[] install = new Intent[1];
            assertTrue(waitFor(() -> (install[0] = startedActivity(app, InstallApkActivity.class)) != null, 10000));
            assertEquals(done.path, install[0].getStringExtra("filepath"));
            assertEquals(PKG, install[0].getStringExtra("pkgName"));

            // The system installs the app and reports the package added: the download is marked installed.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
            ResolveInfo main = new ResolveInfo();
            main.activityInfo = new ActivityInfo();
            main.activityInfo.packageName = PKG;
            main.activityInfo.name = PKG + ".Main";
            PackageInfo installed = new PackageInfo();
            installed.packageName = PKG;
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = PKG;
            Shadows.shadowOf(app.getPackageManager()).installPackage(installed);
            Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, main);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
            final Intent[] added = new Intent[1];
            assertTrue(waitFor(() -> (added[0] = startedService(app, LocalService.class)) != null, 10000));
            // The IntentService's work, on this thread.
            Robolectric.buildService(LocalService.class, added[0]).create().get().onHandleIntent(added[0]);
            assertTrue(waitFor(() -> download(app).state == 8, 5000));

            // Clicked once installed: the app opens.
            while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            }
            clickDownloadAndConfirm(host);
            Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(PKG, opened.getComponent().getPackageName());
        } finally {
            server.fileBytesPerSecond = 0;
            server.reports.setAdApp(null, null, null);
        }
    }
}
