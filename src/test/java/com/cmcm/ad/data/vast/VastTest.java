package com.cmcm.ad.data.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melratec.game.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * A VAST inline ad parsed into its duration, media file and tracking URLs; tracking pings the
 * start URL once however often playback reports a start, with the macros filled in.
 */
@RunWith(RobolectricTestRunner.class)
public class VastTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void anInlineAdParsesAndTracksItsStartOnce() throws Exception {
        String xml = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>Placeholder</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:10.500</Duration><TrackingEvents>"
                + "<Tracking event=\"start\"><![CDATA[" + server.url("/vast/start") + "?d={DURATION}]]></Tracking>"
                + "</TrackingEvents><VideoClicks><ClickThrough><![CDATA[" + server.url("/ad/land/vast") + "]]></ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA["
                + server.url("/vast/video.mp4") + "]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        Application app = RuntimeEnvironment.getApplication();
        AdInfo parsed = parse(xml);
        assertNotNull(parsed);
        assertEquals(server.url("/ad/land/vast"), parsed.clickThroughUrl);
        assertEquals(1, parsed.mediaFiles.size());
        assertEquals(10500, parsed.height);

        server.takeRequests("/vast/start");
        VastTracker tracker = new VastTracker(parsed);
        tracker.trackEvent(VastTracker.VastEvent.START, app, 10, 0);
        tracker.trackEvent(VastTracker.VastEvent.START, app, 10, 1);
        RecordedRequest start = server.awaitRequest("/vast/start", 5000);
        assertNotNull(start);
        assertEquals("10", start.getRequestUrl().queryParameter("d"));
        Thread.sleep(500);
        assertTrue(server.takeRequests("/vast/start").isEmpty());
    }

    @Test
    public void aMediaFileWithoutATypeDoesNotLoseTheAd() throws Exception {
        String xml = "<VAST version=\"3.0\"><Ad id=\"2\"><InLine><AdTitle>Placeholder</AdTitle><Creatives><Creative><Linear>"
                + "<MediaFiles><MediaFile delivery=\"progressive\"><![CDATA[" + server.url("/vast/clip?f=1") + "]]></MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[" + server.url("/vast/video.mp4")
                + "]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        AdInfo parsed = parse(xml);
        assertNotNull(parsed);
        assertEquals(1, parsed.mediaFiles.size());
        assertEquals(server.url("/vast/video.mp4"), parsed.mediaFiles.get(0).videoUrl);
    }

    /** As the ad resource check does: a manager for the app, then the request; null if no answer. */
    private static AdInfo parse(String xml) throws InterruptedException {
        final AdInfo[] parsed = new AdInfo[1];
        new VastManager(RuntimeEnvironment.getApplication());
        VastManager.request(null, xml, info -> parsed[0] = info);
        long end = System.currentTimeMillis() + 10000;
        while (parsed[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return parsed[0];
    }
}
