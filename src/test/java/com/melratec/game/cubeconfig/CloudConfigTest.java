package com.melratec.game.cubeconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alterel.security.async.AsyncThread;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigDataStore;
import com.melratec.game.config.OemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Cloud config: a config the service delivers is read after the next refresh, and its high-level
 * OEM section turns the ads off.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {

    static void deliver(Application app, String json) throws Exception {
        ConfigDataStore.getInstance().save(json);
        // the refresh the :dog process runs at its start and every seven hours
        CubeCfgDataWrapper.refresh();
        ShadowLooper.idleMainLooper();
    }

    static int awaitInt(String section, String key, int expected) throws Exception {
        int value = CubeCfgDataWrapper.getInt(section, key, 1);
        for (long end = System.currentTimeMillis() + 5000; value != expected && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            value = CubeCfgDataWrapper.getInt(section, key, 1);
        }
        return value;
    }

    @Test
    public void aDeliveredConfigIsReadAfterTheRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the start sets the config up on its env-init thread: let that finish first
        CountDownLatch started = new CountDownLatch(1);
        AsyncThread.getEvnInit().post(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        assertEquals(1, CubeCfgDataWrapper.getInt("qugame_oemconfig_highlevel", "ads_switch", 1));
        assertTrue(OemConfig.isAdsEnabled());
        try {
            deliver(app, "{\"version\": 5, \"configs\": [{\"type\": 3, \"section\": \"qugame_oemconfig_highlevel\","
                    + " \"data\": {\"ads_switch\": \"0\"}}]}");
            assertEquals(0, awaitInt("qugame_oemconfig_highlevel", "ads_switch", 0));
            assertFalse(OemConfig.isAdsEnabled());
        } finally {
            deliver(app, "{\"version\": 6, \"configs\": []}");
        }
        assertEquals(1, awaitInt("qugame_oemconfig_highlevel", "ads_switch", 1));
    }
}
