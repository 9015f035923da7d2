package com.melratec.game.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.melratec.game.cn.R;
import com.melratec.game.main.battle.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's session: a saved login comes back when the session is next created (a new start),
 * and an empty token clears it, leaving the guest.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @After
    public void signOut() {
        UserSession.getInstance().saveLogin(0, null, "");
        UserSession.reset();
    }

    @Test
    public void aSavedLoginIsRestoredAtTheNextStart() {
        UserInfo player = new UserInfo();
        player.uuid = "u-42";
        player.nickname = "Player 42";
        player.platform = 1;
        UserSession.getInstance().saveLogin(1, player, "token-42");
        UserSession.reset();
        UserSession restored = UserSession.getInstance();
        assertEquals(1, restored.loginState);
        assertEquals("u-42", restored.getUuid());
        assertEquals("Player 42", restored.getDisplayName());
        assertEquals("token-42", restored.token);
    }

    @Test
    public void anEmptyTokenClearsTheSavedLogin() {
        UserInfo player = new UserInfo();
        player.uuid = "u-43";
        player.platform = 1;
        UserSession.getInstance().saveLogin(1, player, "token-43");
        UserSession.getInstance().saveLogin(0, player, "");
        UserSession.reset();
        UserSession restored = UserSession.getInstance();
        assertEquals(0, restored.loginState);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_guest), restored.getDisplayName());
        assertThrows(Exception.class, restored::checkLoggedIn);
    }
}
