package com.melratec.game.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.melratec.game.cn.R;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.page.room.RoomClient;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The player's session: a new user is logged in to the game server at the start, as the device's
 * account; the login comes back when the session is next created (a new start), and an empty
 * token clears it, leaving the guest.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @After
    public void signOut() {
        UserSession.getInstance().saveLogin(0, null, "");
        UserSession.reset();
    }

    @Test
    public void aNewUserIsLoggedInAsTheDeviceAndRestoredAtTheNextStart() throws Exception {
        UserInfo player = RoomClient.loggedIn();
        RecordedRequest login = server.awaitRequest("/v1/players/login", 1000);
        String device = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(RuntimeEnvironment.getApplication());
        assertTrue(login.getBody().readUtf8().contains("\"access_token\":\"" + device + "\""));
        String token = UserSession.getInstance().token;
        assertEquals(server.games.player(token).get("uuid").getAsString(), player.uuid);
        UserSession.reset();
        UserSession restored = UserSession.getInstance();
        assertEquals(player.uuid, restored.getUuid());
        assertEquals(player.nickname, restored.getDisplayName());
        assertEquals(token, restored.token);
    }

    @Test
    public void anEmptyTokenClearsTheSavedLogin() throws Exception {
        UserInfo player = RoomClient.loggedIn();
        UserSession.getInstance().saveLogin(0, player, "");
        UserSession.reset();
        UserSession restored = UserSession.getInstance();
        assertEquals(0, restored.loginState);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_guest), restored.getDisplayName());
        assertThrows(Exception.class, restored::checkLoggedIn);
    }
}
