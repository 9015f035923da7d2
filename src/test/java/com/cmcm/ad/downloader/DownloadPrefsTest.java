package com.cmcm.ad.downloader;

import static com.cmcm.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.report.builder.AppDownloadBuilder;
import com.cmcm.ad.utils.AdUtils;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The download prefs outside the main process: the ":download" process's download report keeps
 * an app's ad position in the main process's "app_download_trance" file through
 * DownloadConfigProvider_cn (put through update, typed get through insert) and drops it once the
 * app is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPrefsTest {
    static final String PKG = "com.example.prefsapp";

    /** The provider as Android runs it: in the app's main process, whichever process asks. */
    public static final class InMainProcess extends DownloadConfigProvider_cn {
        static <T> T inMain(java.util.function.Supplier<T> call) {
            String caller = ReflectionHelpers.getStaticField(AdUtils.class, "processName");
            ReflectionHelpers.setStaticField(AdUtils.class, "processName", RuntimeEnvironment.getApplication().getPackageName());
            try {
                return call.get();
            } finally {
                ReflectionHelpers.setStaticField(AdUtils.class, "processName", caller);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return inMain(() -> super.insert(uri, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return inMain(() -> super.update(uri, values, selection, args));
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
    }

    @Before
    public void inTheDownloadProcess() {
        Application app = RuntimeEnvironment.getApplication();
        AdSdkCore.getInstance().appContext = app;
        DownloadPrefs.instance = null;
        Robolectric.setupContentProvider(InMainProcess.class, "com.download.op.trance.config_cn");
        ReflectionHelpers.setStaticField(AdUtils.class, "processName", app.getPackageName() + ":download");
    }

    @After
    public void backToTheMainProcess() {
        ReflectionHelpers.setStaticField(AdUtils.class, "processName", null);
        DownloadPrefs.instance = null;
    }

    @Test
    public void theDownloadProcessKeepsAnAppsPositionInTheMainProcessPrefsUntilItIsInstalled() throws Exception {
        SharedPreferences mainFile = RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_download_trance", Context.MODE_PRIVATE);
        // Download started (action 1): the position is kept for the app's later reports.
        new AppDownloadBuilder().syncReport(PKG, "Prefs app", null, "108287", 2048L, 0, 1);
        assertTrue(waitFor(() -> "108287".equals(mainFile.getString(PKG, null)), 10000));

        DownloadPrefs prefs = DownloadPrefs.getInstance();
        assertEquals("108287", prefs.getString(PKG, null));
        assertEquals("none", prefs.getString("com.example.absent", "none"));
        assertTrue(prefs.hasKey(PKG, false));
        assertFalse(prefs.hasKey("com.example.absent", false));

        // Installed (action 7): the report reads the position back, then drops it.
        new AppDownloadBuilder().syncReport(PKG, "Prefs app", null, null, 2048L, 0, 7);
        assertTrue(waitFor(() -> !mainFile.contains(PKG), 10000));
        assertFalse(prefs.hasKey(PKG, false));
        assertEquals("none", prefs.getString(PKG, "none"));
    }
}
