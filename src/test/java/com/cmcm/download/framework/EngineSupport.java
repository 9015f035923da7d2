package com.cmcm.download.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.cmcm.download.DownloadManager2;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.AppContextHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** The download engine's tests: this test's app as the engine's, a device on Wi-Fi, waiting, rows. */
final class EngineSupport {
    private EngineSupport() {
    }

    /**
     * The engine's singletons keep the first Application of the JVM; a process holds its own. A
     * device with mounted storage and room on it, on Wi-Fi (the game button downloads on Wi-Fi only).
     */
    static Application useThisTestsApp(boolean wifi) {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager2.getInstance().context = app;
        DownloadEnvironment.setContext(app);
        AppContextHolder.context = app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 1 << 20, 1 << 19, 1 << 19);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? network
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.DISCONNECTED));
        return app;
    }

    /** The service the provider asked for, as Android would create and start it (once per app). */
    static DownloadService startService(Application app) {
        Intent intent = new Intent(app, DownloadService.class);
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    /** The row downloading url, or null. */
    static DownloadState row(Context app, String url) {
        List<DownloadState> all = DownloadDbProxy.queryAllItems(app);
        if (all != null) {
            for (DownloadState d : all) {
                if (url.equals(d.url)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** Android hands a broadcast to each receiver the manifest declares for it; false when none. */
    static boolean deliver(Application app, Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        return !receivers.isEmpty();
    }

    /** The next activity the app started with this action, or null. */
    static Intent startedActivity(Application app, String action) {
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }
}
