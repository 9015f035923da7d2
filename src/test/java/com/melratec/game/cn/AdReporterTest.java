package com.melratec.game.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melratec.game.standin.StandInServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/** The ad-event report posts its form to the log server, the event key turned into its result code. */
@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void anAdEventIsPostedWithItsResultCode() throws Exception {
        // The form carries the Android id, which the code reads from the system settings (where
        // older Android versions mirror it); a device without it sends nothing.
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        server.takeRequests("/rp/");
        AdReporter.reportAdEvent(RuntimeEnvironment.getApplication(), "2", "download_app", "3535101", null);
        RecordedRequest posted = server.awaitRequest("/rp/", 10000);
        assertNotNull(posted);
        HttpUrl form = HttpUrl.parse("http://x/?" + posted.getBody().readUtf8());
        assertEquals("2", form.queryParameter("ac"));
        assertEquals("3535101", form.queryParameter("pos"));
        assertEquals(5127, new JSONArray(form.queryParameter("attach")).getJSONObject(0).getInt("res"));
    }
}
