package com.syrevan.com.zenvovik.logic.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.logic.login.aidl.AccountLoginClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The cross-process account service as the app joins it: the app binds it at start
 * (ServicesModule), and the coin pages ask it for the device account's token.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginServiceTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Test
    public void serviceRegistersTheDeviceAndHandsOutItsToken() throws Exception {
        server.takeRequests("/6/cgi/device_register");
        final AtomicReference<String> token = new AtomicReference<>();
        AccountLoginClient.getInstance().getAccessToken(new AccountLoginClient.LoginCallback() {
            @Override
            public void onSuccess(String t) {
                token.set(t);
            }

            @Override
            public void onFailure() {
                token.set("failed");
            }
        });
        assertNotNull(server.awaitRequest("/6/cgi/device_register", 5000));
        long end = System.currentTimeMillis() + 10000;
        while (token.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(token.get()), String.valueOf(token.get()).startsWith("at-"));
        assertNotNull(server.awaitRequest("/6/cgi/access_token", 1000));
    }
}
