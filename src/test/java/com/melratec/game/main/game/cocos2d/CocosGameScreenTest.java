package com.melratec.game.main.game.cocos2d;

import static com.melratec.game.main.game.cocos2d.CocosGameBridgeTest.cocosGame;
import static com.melratec.game.main.game.cocos2d.CocosGameBridgeTest.launch;
import static com.melratec.game.main.game.cocos2d.CocosGameBridgeTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.cocos2d.ui.CocosGameEmptyActivity;
import com.melratec.game.main.game.playing.client.GameResultMgr;
import com.melratec.game.main.page.main.StrategyConfig;
import com.melratec.game.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The game session screen: the two-player header of a game against another player, the overlays a
 * game's strategy asks for, and leaving through the quit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosGameScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        CocosGameBridgeTest.server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void aGameAgainstAPlayerShowsBothPlayersAndTheOverlaysItsStrategyAsksFor() throws Exception {
        UserInfo opponent = new UserInfo();
        opponent.uuid = "opponent-11";
        opponent.nickname = "Rival";
        CocosGameActivity game = launch(cocosGame(1003, 1), opponent, "room-11",
                StrategyConfig.FLAG_TREASURE | StrategyConfig.FLAG_PK_SCORE);

        assertEquals("Rival", ((TextView) game.findViewById(R.id.tv_player_name)).getText().toString());
        assertNotNull(game.findViewById(R.id.treasure_anim_view));
        assertNotNull(game.findViewById(R.id.timer_view));
    }

    @Test
    public void aSinglePlayerGameWithoutFeatureBitsHasNoHeaderAndNoOverlays() throws Exception {
        CocosGameActivity game = launch(cocosGame(1001, 2), null, "", 0);

        assertNull(game.findViewById(R.id.tv_player_name));
        assertNull(game.findViewById(R.id.treasure_anim_view));
        assertNull(game.findViewById(R.id.timer_view));
    }

    @Test
    public void quittingAGameAgainstAPlayerCountsAsALoss() throws Exception {
        UserInfo opponent = new UserInfo();
        opponent.uuid = "opponent-12";
        CocosGameActivity game = launch(cocosGame(1003, 1), opponent, "room-12", 0);

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        View quitButton = quit.findViewById(R.id.dialog_log_out_tv);
        assertEquals(game.getString(R.string.game_pop_quit), ((TextView) quitButton).getText().toString());
        quitButton.performClick();

        Intent result = waitForStarted(CocosGameEmptyActivity.class);
        GameResultMgr.OnGameResultBean lost = result.getParcelableExtra("extra_data_result");
        assertEquals("lose", lost.result);
        assertEquals(1, lost.flag);
    }
}
