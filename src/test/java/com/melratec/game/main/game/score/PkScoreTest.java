package com.melratec.game.main.game.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.sdk.ServerHosts;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.main.StrategyConfig;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.PKBeans;
import com.melratec.game.main.page.main.adapter.pk.DownloadMonitorTask;
import com.melratec.game.main.page.main.adapter.pk.PkDataManager;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.standin.StandInServer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * A PK race round: scores the game reports through the engine's JS bridge go to
 * /v1/pkroom/update for the race's room while its time runs, and are dropped once it is over.
 */
@RunWith(RobolectricTestRunner.class)
public class PkScoreTest {
    static StandInServer server;
    private static final String HANDLER = "com/melratec/game/jsbridge/JavaHandler";

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void roundScoresGoToTheRaceRoomUntilItsTimeIsUp() throws Exception {
        // a logged-in player of its own, so the race count is this test's
        UserInfoBean user = new UserInfoBean();
        user.setNickName("PK result tester");
        user.setAccountId("pk-result");
        user.setGender("0");
        user.setLocation("");
        user.setAccessToken("pk-result-token");
        UserInfoStore.getInstance(MelraTecApplication.getInstance()).saveUser(user);
        assertEquals("pk-result-token", UserInfoStore.getAccessToken());

        // the race starts as the match screen starts it, and the home page's PK poller reads its room
        JsonObject start = new JsonObject();
        start.addProperty("access_token", UserInfoStore.getAccessToken());
        start.addProperty("gameid", 1003);
        JsonObject body = new JsonObject();
        body.add("data", start);
        String roomId = ApiClient.createService(GameAPI.baseUrl, GameAPI.class)
                .requestPkRoomId(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .execute().body().data.toString();
        PkDataManager pk = PkDataManager.PkDataManagerHolder.instance;
        new DownloadMonitorTask(pk, new Handler(Looper.getMainLooper())).run();
        try {
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && (pk.getBeanByGameId(1003) == null || !roomId.equals(pk.getBeanByGameId(1003).getRoom_id())); ) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } finally {
            pk.scheduler.executor.shutdownNow();
        }
        assertEquals(roomId, pk.getBeanByGameId(1003).getRoom_id());
        assertTrue(!PkScoreManager.isExpired(1003));

        // the race's game, as the PK room launches it
        GameBean game = new Gson().fromJson("{\"gameid\":1003,\"title\":\"PK race\",\"game_type\":1,\"game_data\":{\"sub_game_type\":2}}", GameBean.class);
        GameLauncher.launchGame(game, null, "", 0L, (byte) 0, StrategyConfig.FLAG_PK_SCORE, 1);
        Intent launch = ScoreCoinsTest.awaitStarted(CocosGameActivity.class);
        assertNotNull(launch);
        ActivityController<CocosGameActivity> gameController = Robolectric.buildActivity(CocosGameActivity.class, launch).setup();
        try {
            playTheRound(pk, roomId);
        } finally {
            gameController.pause().stop().destroy();
        }
    }

    @Test
    public void aScoreTheServerKeepsRefusingIsSentFourTimesAndNoMore() throws Exception {
        // a race of game 1003 the PK poller has read
        PKBeans.PKBean race = new PKBeans.PKBean();
        race.setGameid(1003);
        race.setRoom_id("room-1003");
        PKBeans beans = new PKBeans();
        beans.setData(Collections.singletonList(race));
        PkDataManager.PkDataManagerHolder.instance.pkBeans = beans;

        // every request fails (404): the app's paths go under /down, which the server does not serve
        String base = ServerHosts.baseUrl;
        ServerHosts.baseUrl = server.url("/down");
        try {
            server.takeRequests("/down/v1/pkroom/update");
            PkScoreManager.getInstance().uploadScore(1003, 7);
            assertNotNull(server.awaitRequest("/down/v1/pkroom/update", 10000));
            Thread.sleep(2000);
            // three more tries, then the upload gives up
            assertEquals(3, server.takeRequests("/down/v1/pkroom/update").size());
        } finally {
            ServerHosts.baseUrl = base;
        }
    }

    private void playTheRound(PkDataManager pk, String roomId) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        server.takeRequests("/v1/pkroom/update");
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "actionUploadScore", 1, 3, 2, false);
        RecordedRequest update = awaitRequest("/v1/pkroom/update");
        assertNotNull(update);
        JsonObject data = new JsonParser().parse(update.getBody().readUtf8()).getAsJsonObject().getAsJsonObject("data");
        assertEquals(roomId, data.get("room_id").getAsString());
        assertEquals("pk-result-token", data.get("access_token").getAsString());
        assertEquals(1003, data.get("gameid").getAsInt());
        assertEquals(3, data.get("score").getAsInt());

        // past the race's time a score is no longer sent
        ShadowLooper.idleMainLooper(pk.getBeanByGameId(1003).getSec() + 1, TimeUnit.SECONDS);
        assertTrue(PkScoreManager.isExpired(1003));
        Cocos2dxJavascriptJavaBridge.callStaticMethod(HANDLER, "actionUploadScore", 1, 4, 2, false);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNull(server.awaitRequest("/v1/pkroom/update", 1000));
    }

    private static RecordedRequest awaitRequest(String path) throws InterruptedException {
        RecordedRequest request = null;
        long end = System.currentTimeMillis() + 30000;
        while (request == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            request = server.awaitRequest(path, 50);
        }
        return request;
    }
}
