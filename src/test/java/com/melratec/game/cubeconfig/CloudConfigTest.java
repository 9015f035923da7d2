package com.melratec.game.cubeconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.sdk.GameSdk;
import app.sdk.config.ModuleRegistry;

import com.alterel.security.async.AsyncThread;
import com.drarivik.cloudconfig.core.CloudConfigEnv;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigDataStore;
import com.drarivik.cloudconfig.deepcloudconfig.PullCloudConfig;
import com.drarivik.cloudconfig.pref.CloudConfigPref;
import com.melratec.game.ad.util.AdSwitch;
import com.melratec.game.cn.config.ReportSwitches;
import com.melratec.game.main.bridge.MainPageBridge;
import com.melratec.game.standin.StandInServer;

import ks.cm.antivirus.common.channel.ChannelInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Cloud config as the app reads it: the start points the config service at this app, and the
 * switches and values the app's code asks for come from the pulled store, with each reader's
 * default where the store has none.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
    }

    /** The start sets cloud config up on the env-init thread; wait until it is done. */
    @Before
    public void awaitConfigInit() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncThread.getEvnInit().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The store as a pull delivers it; then the cached values are dropped, as a refresh does. */
    private static void pulled(String json) throws Exception {
        ConfigDataStore.getInstance().save(json);
        CubeCfgDataWrapper.refresh();
    }

    @After
    public void emptyStore() {
        new File(new File(CloudConfigEnv.getContext().getFilesDir(), "cloudconfig"), "config.json").delete();
        ConfigDataStore.getInstance().reload();
        CubeCfgDataWrapper.refresh();
    }

    @Test
    public void startPointsTheConfigServiceAtThisApp() {
        assertTrue(CloudConfigEnv.isInitFinished());
        assertEquals("melratec_cn", CloudConfigEnv.getProduct());
        assertEquals(ChannelInfo.getChannelId(), CloudConfigEnv.getChannel());
        PullCloudConfig pull = PullCloudConfig.getInstance();
        assertEquals(pull.host + "melratec_cn" + pull.path + "?v=2.2.2&pkgname=com.melratec.game.cn&apkversion=20222006",
                pull.versionUrl);
    }

    @Test
    public void valuesComeFromTheEntryOfTheirSectionThatHoldsTheKey() throws Exception {
        pulled("{\"version\":2,\"configs\":["
                + "{\"type\":3,\"section\":\"qugame_switch\",\"data\":{\"signin_switch\":\"0\",\"ads_logfile_switch\":\"0\"}},"
                + "{\"type\":3,\"section\":\"qugame_switch\",\"data\":{\"withdraw_warning_switch\":\"2\"}},"
                + "{\"type\":3,\"section\":\"coinbox_adnumber\",\"data\":{\"min\":\"3\",\"max\":\"x\"}},"
                + "{\"type\":3,\"section\":\"notification_cfg\",\"data\":{\"noti_category_1\":\"abc\"}}]}");
        ModuleRegistry cloud = GameSdk.getInstance().moduleRegistry;
        // The sign-in task and the withdraw warning (task centre, withdraw record page).
        assertEquals(0, cloud.getInt("qugame_switch", "signin_switch", 1));
        assertEquals(2, cloud.getInt("qugame_switch", "withdraw_warning_switch", 1));
        // Treasure box ad numbers: a value that is no number, and a missing key, give the default.
        assertEquals(3, cloud.getInt("coinbox_adnumber", "min", 10));
        assertEquals(15, cloud.getInt("coinbox_adnumber", "max", 15));
        assertEquals(30, cloud.getInt("coinbox_interad", "intertime", 30));
        // Strings: a missing key is null for the notification policy to fall back on.
        assertEquals("abc", cloud.getString("notification_cfg", "noti_category_1"));
        assertNull(cloud.getString("notification_cfg", "noti_category_2"));
        // Switches are on unless the store says "0".
        assertFalse(ReportSwitches.isLogFileEnabled());
    }

    @Test
    public void aBrokenStoreLeavesEveryReaderItsDefault() throws Exception {
        pulled("{\"version\":3,\"configs\":[{\"type\":3,\"section\":\"qugame_switch\",\"data\":{\"signin_switch\":\"0\"}}]}");
        assertEquals(0, GameSdk.getInstance().moduleRegistry.getInt("qugame_switch", "signin_switch", 1));
        pulled("{\"version\":4,\"configs\":[{\"type\":3,\"section\":\"qugame_switch\",\"data\":");
        assertEquals(1, GameSdk.getInstance().moduleRegistry.getInt("qugame_switch", "signin_switch", 1));
        assertTrue(ReportSwitches.isLogFileEnabled());
    }

    @Test
    public void highLevelSwitchesTurnAdsWithdrawAndSocialOff() throws Exception {
        MainPageBridge bridge = new MainPageBridge();
        assertTrue(AdSwitch.isAdEnabled());
        assertTrue(bridge.isWithdrawEnabled());
        assertFalse(CloudConfigSwitch.isEnabled());

        pulled("{\"version\":5,\"configs\":[{\"type\":3,\"section\":\"qugame_oemconfig_highlevel\","
                + "\"data\":{\"ads_switch\":\"0\",\"withdraw_switch\":\"2\",\"social_switch\":\"0\"}}]}");
        assertFalse(AdSwitch.isAdEnabled());
        assertFalse(bridge.isWithdrawEnabled());
        // The battle-room card of the home page shows while social features are off.
        assertTrue(CloudConfigSwitch.isEnabled());
    }

    @Test
    public void refreshPullsOnlyOnceTheCheckIntervalHasPassed() throws Exception {
        CloudConfigPref pref = CloudConfigPref.getInstance();
        long hour = 60 * 60 * 1000L;
        // Pulled two hours ago: within the default interval of 4 hours.
        long last = System.currentTimeMillis() - 2 * hour;
        pref.putLong("last_request_version_time", last);
        CubeCfgDataWrapper.refresh();
        assertEquals(last, pref.getLong("last_request_version_time"));

        // The store shortens the interval to one hour: the next refresh pulls.
        ConfigDataStore.getInstance().save("{\"version\":6,\"configs\":[{\"type\":3,\"section\":\"cube_config\","
                + "\"data\":{\"cube_check_interval\":\"1\"}}]}");
        CubeCfgDataWrapper.refresh();
        assertTrue(pref.getLong("last_request_version_time") > last + hour);
    }
}
