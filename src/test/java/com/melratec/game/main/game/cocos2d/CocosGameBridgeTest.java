package com.melratec.game.main.game.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.MainActivity;
import com.melratec.game.PKRoomActivity;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.game.playing.server.GamePlayingServer;
import com.melratec.game.main.game.playing.server.GameState;
import com.melratec.game.main.data.model.GameVsScore;
import com.melratec.game.main.db.VsOpponentDBManager;
import com.melratec.game.main.game.cocos2d.ui.CocosAdmobEmptyActivity;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.cocos2d.ui.CocosGameEmptyActivity;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.game.playing.client.GameResultMgr;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.standin.StandInServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * A Cocos game as the program launches it (GameLauncher → GamePlayingConnector → GamePlayingService
 * → CocosGameActivity in the engine stand-in), driven by the game script's calls through the
 * engine's JS bridge into JavaHandler, which hands them to the main process.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosGameBridgeTest {
    static final String HANDLER = "com/melratec/game/jsbridge/JavaHandler";
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void aGamesStartAndScoreReachTheMainProcess() throws Exception {
        // Launched as the home list launches an installed single-player game from a score card.
        CocosGameActivity game = launch(cocosGame(1001, 2), null, "", 4);
        server.takeRequests("/v1/gamescoin/add");
        int scripts = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().size();

        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "onGameInit");
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "onInitialize", "cp-key", "1001");
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "actionUploadScore", 1, 120, 3, true);

        // The main process uploads the score for coins and answers the script.
        RecordedRequest upload = awaitRequest("/v1/gamescoin/add");
        String body = upload.getBody().readString(StandardCharsets.UTF_8);
        assertTrue(body, body.contains("120"));
        String answers = String.join("\n", waitForScripts(scripts + 2));
        assertTrue(answers, answers.contains("\"onCallback\",\"onInitialize-1\""));
        assertTrue(answers, answers.contains("\"onCallback\",\"actionUploadScore-1\""));
        assertFalse(game.isFinishing());
    }

    @Test
    public void aVsGamesFinishOpensTheResultPageAndKeepsTheHeadToHeadRecord() throws Exception {
        UserInfo opponent = new UserInfo();
        opponent.uuid = "opponent-7";
        opponent.nickname = "Rival";
        // Launched as the match page launches a game against the player it found.
        CocosGameActivity game = launch(cocosGame(1003, 1), opponent, "room-9", 0);

        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "onPKFinish", "{\"result\":{\"resulttype\":\"success\"}}");

        Intent result = waitForStarted(CocosGameEmptyActivity.class);
        GameResultMgr.OnGameResultBean shown = result.getParcelableExtra("extra_data_result");
        // The page shows the player's wins against this opponent (code) and the opponent's (flag).
        assertEquals("win", shown.result);
        assertEquals(1, shown.code);
        assertEquals(0, shown.flag);
        long end = System.currentTimeMillis() + 5000;
        while (!game.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(game.isFinishing());
        // The record per opponent is kept from the opponent's side: one loss.
        GameVsScore record = waitForRecord("opponent-7");
        assertEquals(1, record.losses);
        assertEquals(0, record.wins);
    }

    @Test
    public void aSinglePlayerGameExitsOnASecondBackPressWithinTwoSeconds() throws Exception {
        CocosGameActivity game = launch(cocosGame(1001, 2), null, "", 0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(game.isFinishing());
        assertEquals(game.getString(com.melratec.game.cn.R.string.press_back_key_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(game.isFinishing());
    }

    @Test
    public void aGameAgainstTheComputerGetsSignedSocketInfo() throws Exception {
        UserInfo bot = new Gson().fromJson("{\"uuid\":\"\",\"nickname\":\"Bot\",\"type\":2,\"ailevel\":3}", UserInfo.class);
        launch(cocosGame(1003, 1), bot, "room-ai", 0);

        String json = (String) Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "onGameExtraInfo", "");

        JsonObject info = new JsonParser().parse(json).getAsJsonObject();
        JsonObject post = info.getAsJsonObject("post_data");
        assertEquals("1003", post.get("gameid").getAsString());
        assertEquals("room-ai", post.get("roomid").getAsString());
        assertEquals("guangzhou1", post.get("channelid").getAsString());
        assertEquals(3, info.getAsJsonObject("extraData").get("aiLv").getAsInt());
        assertEquals("Bot", info.getAsJsonObject("extraData").getAsJsonObject("player").get("name").getAsString());
        // sign = SHA-1(timestamp + nonce + post_data JSON), lowercase hex
        String signed = info.get("timestamp").getAsString() + info.get("nonstr").getAsString() + post.toString();
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(signed.getBytes(StandardCharsets.UTF_8))) {
            sha1.append(String.format("%02x", b & 0xff));
        }
        assertEquals(sha1.toString(), info.get("sign").getAsString());
    }

    @Test
    public void theResultPagesPlayAgainRestartsTheGame() throws Exception {
        UserInfo opponent = new UserInfo();
        opponent.uuid = "opponent-8";
        launch(cocosGame(1003, 1), opponent, "room-10", 0);

        // What the result page sends the main process when the player asks for another game.
        String json = new Gson().toJson(GameState.InstanceHolder.getInstance().gameInfo);
        GamePlayingServer.getInstance().getGameHandler().sendCommand("onReStartGame", json);

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent again = waitForStarted(CocosGameActivity.class);
        assertTrue(again.getStringExtra("extra_data_bean_json").contains("room-10"));
    }

    @Test
    public void theResultPagesNewOpponentOpensTheMatchPageAndEndsTheGameProcess() throws Exception {
        UserInfo opponent = new UserInfo();
        opponent.uuid = "opponent-9";
        CocosGameActivity game = launch(cocosGame(1003, 1), opponent, "room-13", 0);

        // What the result page sends the main process when the player asks for another opponent.
        GamePlayingServer.getInstance().getGameHandler().sendCommand("onChangeOpponent", "1003");

        Intent match = waitForStarted(MainActivity.class);
        assertTrue(match.hasExtra("enter_match_page"));
        assertEquals("1003", match.getStringExtra("match_page_info"));
        long end = System.currentTimeMillis() + 5000;
        while (!game.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(game.isFinishing());
    }

    @Test
    public void leavingAGameStartedFromAPkRoomReopensTheRoom() throws Exception {
        GameBean bean = cocosGame(1001, 2);
        // Launched as the PK room launches its game (PK score strategy, sub-group 1).
        freshGameProcess();
        GameLauncher.launchGame(bean, null, "", 0L, (byte) 0, 8, 1);
        CocosGameActivity game = Robolectric.buildActivity(CocosGameActivity.class, waitForStarted(CocosGameActivity.class)).setup().get();

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);

        Intent room = waitForStarted(PKRoomActivity.class);
        assertEquals(1001, ((GameBean) room.getParcelableExtra("gamebean")).getGameid());
    }

    @Test
    public void aRewardedAdAskedForWithNoneReadyClosesAtOnce() throws Exception {
        launch(cocosGame(1001, 2), null, "", 0);
        int scripts = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().size();
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "onInitialize", "cp-key", "1001");
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "actionHasAd", "1", "default");
        assertTrue(String.join("\n", waitForScripts(scripts + 2)).contains("\"onCallback\",\"actionHasAd-0\""));

        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "actionShowAd", "1", "default");

        Intent ad = waitForStarted(CocosAdmobEmptyActivity.class);
        assertEquals("1", ad.getStringExtra("extra_ad_type"));
        assertTrue(Robolectric.buildActivity(CocosAdmobEmptyActivity.class, ad).setup().get().isFinishing());
    }

    @Test
    public void finishCallsAfterTheGameScreenIsGoneDoNotCrashTheBridge() throws Exception {
        freshGameProcess();
        GameLauncher.launchGame(cocosGame(1001, 2), null, "", 0L, (byte) 0, 0);
        // The game screen opens and closes before the script's last calls come in.
        Robolectric.buildActivity(CocosGameActivity.class, waitForStarted(CocosGameActivity.class))
                .setup().pause().stop().destroy();
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "onPKExceptionFinish", "socket closed");
        // A finish in a game process that holds no game info opens nothing and throws nothing.
        GameState.InstanceHolder.getInstance().gameInfo = null;
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "onPKFinish", "{\"result\":{\"resulttype\":\"success\"}}");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A Cocos game as the home list holds it (sub-game type 2: single player, 1: against others). */
    static GameBean cocosGame(int gameId, int subGameType) {
        GameBean bean = new GameBean();
        bean.setGameid(gameId);
        bean.setTitle("Game " + gameId);
        bean.setGame_type(GameBean.GAME_TYPE_NATIVE);
        bean.getGame_data().setSub_game_type(subGameType);
        bean.getGame_data().setLocation(server.url("/games/" + gameId + ".zip"));
        return bean;
    }

    static CocosGameActivity launch(GameBean bean, UserInfo opponent, String roomId, int strategy) throws Exception {
        freshGameProcess();
        GameLauncher.launchGame(bean, opponent, roomId, 0L, (byte) 0, strategy);
        Intent start = waitForStarted(CocosGameActivity.class);
        assertTrue(start.getStringExtra("extra_data_bean_json").contains("\"gameId\":\"" + bean.getGameid() + "\""));
        CocosGameActivity game = Robolectric.buildActivity(CocosGameActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return game;
    }

    /**
     * Each game runs in a new ":game" process, which the game's end terminates; here that process
     * is this JVM, so the session flags a previous game left are cleared as a new process has them.
     */
    static void freshGameProcess() {
        GameState state = GameState.InstanceHolder.getInstance();
        state.ended = false;
        state.active = true;
        state.loading = false;
    }

    static Intent waitForStarted(Class<?> activity) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }

    static java.util.List<String> waitForScripts(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return Cocos2dxJavascriptJavaBridge.getEvaluatedScripts();
    }

    static RecordedRequest awaitRequest(String path) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            RecordedRequest request = server.awaitRequest(path, 20);
            if (request != null) {
                return request;
            }
        }
        throw new AssertionError(path + " was not requested");
    }

    static GameVsScore waitForRecord(String uid) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        GameVsScore record = VsOpponentDBManager.getInstance().queryScore(uid);
        while (record.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            record = VsOpponentDBManager.getInstance().queryScore(uid);
        }
        return record;
    }
}
