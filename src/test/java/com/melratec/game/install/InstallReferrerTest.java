package com.melratec.game.install;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import app.sdk.GameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.common.channel.ChannelInfo;

/**
 * The store's install referrer: its utm_source replaces the default second channel, which the
 * stats read at the next start (InfocReportTest follows the install row it reports).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void theReferrersSourceBecomesTheSecondChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChannelInfo.getChannelId2();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dstore9%26utm_medium%3Dcpc"));
        String stored = null;
        for (long end = System.currentTimeMillis() + 5000; !"store9".equals(stored) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            stored = GameSdk.getInstance().requestManager.getString("channel_id2_cn", null);
        }
        // the key getChannelId2 reads when the process starts again
        assertEquals("store9", stored);
        assertEquals("store9", ChannelInfo.loadChannelId2());
    }
}
