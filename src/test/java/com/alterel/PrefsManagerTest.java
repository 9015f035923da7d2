package com.alterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.sdk.GameSdk;
import app.sdk.config.RequestManager;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.melratec.game.cash.CashEnergyController;
import com.melratec.game.standin.StandInServer;
import com.zenvovik.logic.widget.TaskCenterPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * The app's one settings store as its callers use it, by PrefsManager and by the SDK's
 * requestManager: every value goes through the app's config provider and is read back under the
 * name it was written with.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
    }

    @Test
    public void loginStateIsWhatTheLoginWritesAndTheLogoutClears() {
        PrefsManager prefs = PrefsManager.getInstance();
        // The WeChat login's success, then the account page's logout.
        prefs.put("key_is_wechat_auth", true);
        assertTrue(LoginSDK.isWeChatLoginSP());
        prefs.setWechatAuthorized(false);
        assertFalse(LoginSDK.isWeChatLoginSP());

        // The cloud login keeps each account's bind status and the phone number.
        LoginSDK.saveBindStatusToSP("open-1", true);
        assertTrue(LoginSDK.isBoundByOpenId("open-1"));
        assertFalse(LoginSDK.isBoundByOpenId("open-2"));
        String phone = GameSdk.getInstance().requestManager.getPhoneNumber();
        prefs.putPhoneNumber("13800000000");
        assertEquals("13800000000", GameSdk.getInstance().requestManager.getPhoneNumber());
        // Later tests of this run log in against the phone number they find.
        prefs.putPhoneNumber(phone);
    }

    @Test
    public void flagsLiveInTheSecureFileAndTakeOverOlderPlainValues() {
        RequestManager store = GameSdk.getInstance().requestManager;
        // The coin manager marks the new-user guide as shown; the empty ad page asks for it.
        store.setFlag("cash_new_user_guide");
        assertTrue(PrefsManager.getInstance().hasFlag("cash_new_user_guide"));

        // A secure value is not read as a plain one.
        store.putSecureString("token", "secret");
        assertEquals("none", store.getString("token", "none"));
        assertEquals("secret", store.getSecureString("token", "none"));

        // The plain file is the older one: a value found only there is moved to the file read.
        PrefsManager.getInstance().putInt("older_flag", 1);
        assertTrue(PrefsManager.getInstance().hasFlag("older_flag"));
        assertEquals(0, store.getInt("older_flag", 0));
    }

    @Test
    public void cashWidgetAndTaskCountdownComeBackFromTheStore() throws Exception {
        // The cash widget saves its lit balls and energy; the next one starts from them.
        int balls = PrefsManager.getCoinCount();
        String energy = PrefsManager.getProgressCount();
        PrefsManager.setCoinCount(2);
        PrefsManager.setProgressCount("12.5");
        CashEnergyController cash = new CashEnergyController();
        assertEquals(2, cash.count);
        assertEquals(12.5, field(cash, "amount"), 0);
        PrefsManager.setCoinCount(balls);
        PrefsManager.setProgressCount(energy);

        // No pause time stored: the task centre keeps its default countdown.
        GameSdk.getInstance().requestManager.putString("key_app_back_time", null);
        assertEquals(-1, PrefsManager.getInstance().getAppBackTime());
        assertEquals(15000, field(new TaskCenterPage(), "countdownSeconds"), 0);

        // The home page was left 4 s ago with 10 s of countdown left: 6 s remain.
        PrefsManager.setPauseTime(new Date().getTime() - 4000);
        PrefsManager.getInstance().putLong("key_remain_time", 10000);
        double left = field(new TaskCenterPage(), "countdownSeconds");
        assertTrue(String.valueOf(left), left > 5000 && left <= 6000);

        // Left without a running countdown: -1, and the default again.
        PrefsManager.setPauseTime(-1L);
        assertEquals(15000, field(new TaskCenterPage(), "countdownSeconds"), 0);
    }

    private static double field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(owner)).doubleValue();
    }
}
