package com.melratec.game.main.game.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.main.StrategyConfig;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.standin.StandInServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * A game launched with the score-to-coins bit reports its score through the engine's JS bridge;
 * the main process uploads it to /v1/gamescoin/add and the game screen shows the coins granted.
 * The tests run in name order, so the plain popup is seen before the reward-video test leaves its
 * ad work behind.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreCoinsTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private ActivityController<CocosGameActivity> gameController;

    /** The popup a former test's game screen left (that process would be gone). */
    @Before
    public void forgetFormerPopup() {
        GameScoreResultManager.ManagerHolder.getInstance().popupWindow = null;
    }

    /** The game screen ends with its test, so it hears no later test's score events. */
    @After
    public void closeGame() {
        if (gameController != null) {
            gameController.pause().stop().destroy();
        }
    }

    /** A single game started with the score upload bit; its script initializes and reports a score. */
    private CocosGameActivity playAndScore(int gameId, int score) throws Exception {
        GameBean game = new Gson().fromJson("{\"gameid\":" + gameId + ",\"title\":\"Solo game\",\"game_type\":1,\"game_data\":{\"sub_game_type\":2}}", GameBean.class);
        GameLauncher.launchGame(game, null, null, 0L, (byte) 0, StrategyConfig.FLAG_UPLOAD_SCORE);
        ShadowApplication app = Shadows.shadowOf(MelraTecApplication.getInstance());
        Intent launch = null;
        for (long end = System.currentTimeMillis() + 30000; launch == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            launch = app.getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(launch);
        gameController = Robolectric.buildActivity(CocosGameActivity.class, launch).setup();
        CocosGameActivity activity = gameController.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        server.takeRequests("/v1/gamescoin/add");
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "onInitialize", "cp-key", String.valueOf(gameId));
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "actionUploadScore", 1, score, 3, true);
        return activity;
    }

    private static final String HANDLER = "com/melratec/game/jsbridge/JavaHandler";

    static Intent awaitStarted(Class<?> cls) throws InterruptedException {
        ShadowApplication app = Shadows.shadowOf(MelraTecApplication.getInstance());
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The server's next request to path, letting the main looper run meanwhile. */
    static RecordedRequest awaitRequest(String path) throws InterruptedException {
        RecordedRequest request = null;
        long end = System.currentTimeMillis() + 30000;
        while (request == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            request = server.awaitRequest(path, 50);
        }
        return request;
    }

    /** The score popup once it shows, letting the main looper run while the upload goes on. */
    private static View awaitPopup() throws InterruptedException {
        GameScoreResultManager manager = GameScoreResultManager.ManagerHolder.getInstance();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (manager.popupWindow != null && manager.popupWindow.isShowing()) {
                return manager.popupWindow.getContentView();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aReportedScoreIsUploadedAndTheCoinsGrantedShowInThePopup() throws Exception {
        CocosGameActivity game = playAndScore(1001, 250);
        RecordedRequest add = awaitRequest("/v1/gamescoin/add");
        assertNotNull(add);
        JsonObject data = new JsonParser().parse(add.getBody().readUtf8()).getAsJsonObject().getAsJsonObject("data");
        assertEquals("1001", data.get("gameid").getAsString());
        assertEquals(250, data.get("score").getAsInt());
        assertTrue(data.get("request_time").getAsLong() > 0);

        View popup = awaitPopup();
        assertNotNull("finishing " + game.isFinishing() + ", current game " + com.melratec.game.main.game.state.GameState.currentGameId
                + ", popup " + GameScoreResultManager.ManagerHolder.getInstance().popupWindow, popup);
        GameScoreContainer container = popup.findViewById(R.id.game_score_container);
        // the stand-in grants score / 10 + 1 coins; the count runs up to them in 2 s
        for (int i = 0; i < 50 && !"26".equals(container.addCoinCountText.getText().toString()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("26", container.addCoinCountText.getText().toString());
        assertEquals(View.VISIBLE, container.doubleButton.getVisibility());
    }

    @Test
    public void aScoreTheServerRefusesShowsTheErrorTip() throws Exception {
        // a game the server does not hold (stand-in: 404)
        playAndScore(1999, 120);
        assertNotNull(awaitRequest("/v1/gamescoin/add"));
        String tip = MelraTecApplication.getInstance().getString(R.string.game_score_error_tip);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !tip.equals(ShadowToast.getTextOfLatestToast()); ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        GameScoreResultManager manager = GameScoreResultManager.ManagerHolder.getInstance();
        assertTrue(manager.popupWindow == null || !manager.popupWindow.isShowing());
    }

    @Test
    public void theDailyCoinCapShowsItsPopupAtMostThreeTimesADay() throws Exception {
        int perDay = server.wallet.scoreAwardsPerDay;
        server.wallet.scoreAwardsPerDay = 0;
        try {
            playAndScore(1001, 80);
            GameScoreResultManager manager = GameScoreResultManager.ManagerHolder.getInstance();
            for (int round = 1; round <= 4; round++) {
                if (round > 1) {
                    Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "actionUploadScore", 1, 80, 3, true);
                }
                android.widget.PopupWindow before = manager.popupWindow;
                assertNotNull(awaitRequest("/v1/gamescoin/add"));
                View popup = null;
                for (long end = System.currentTimeMillis() + (round <= 3 ? 15000 : 3000); popup == null && System.currentTimeMillis() < end; ) {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(20);
                    if (manager.popupWindow != before && manager.popupWindow.isShowing()) {
                        popup = manager.popupWindow.getContentView();
                    }
                }
                if (round <= 3) {
                    assertNotNull("cap popup " + round, popup);
                    GameScoreContainer container = popup.findViewById(R.id.game_score_container);
                    assertEquals(View.VISIBLE, container.maxLimitText.getVisibility());
                    assertEquals(View.GONE, container.coinCountLayout.getVisibility());
                } else {
                    assertEquals(null, popup);
                }
            }
        } finally {
            server.wallet.scoreAwardsPerDay = perDay;
        }
    }

    @Test
    public void theDoubleButtonLoadsTheRewardVideoAndHandsOverToTheVideoScreen() throws Exception {
        playAndScore(1001, 90);
        assertNotNull(awaitRequest("/v1/gamescoin/add"));
        View popup = awaitPopup();
        assertNotNull(popup);
        GameScoreContainer container = popup.findViewById(R.id.game_score_container);
        container.doubleButton.performClick();

        Intent loading = awaitStarted(GameScoreEmptyActivity.class);
        assertNotNull(loading);
        Robolectric.buildActivity(GameScoreEmptyActivity.class, loading).setup();
        Intent video = awaitStarted(com.syrevan.com.zenvovik.logic.activity.EmptyActivity.class);
        assertNotNull(video);
        assertEquals(116, video.getIntExtra("source", 0));
        assertEquals(6, video.getIntExtra("ad_type", 0));
        video.setExtrasClassLoader(com.syrevan.com.zenvovik.logic.model.enity.ScoreBean.class.getClassLoader());
        assertEquals(90, ((com.syrevan.com.zenvovik.logic.model.enity.ScoreBean) video.getParcelableExtra("bundle_score")).score);
        // the score popup closes for the video
        for (int i = 0; i < 20 && GameScoreResultManager.ManagerHolder.getInstance().popupWindow != null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(null, GameScoreResultManager.ManagerHolder.getInstance().popupWindow);
    }
}
