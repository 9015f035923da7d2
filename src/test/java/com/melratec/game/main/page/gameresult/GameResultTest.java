package com.melratec.game.main.page.gameresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.cocos2d.ui.CocosGameEmptyActivity;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.page.room.RoomClient;
import com.melratec.game.security.UserSession;
import com.melratec.game.standin.StandInServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * After a vs game: the game script reports the finish through the engine's JS bridge, the game
 * screen hands over to CocosGameEmptyActivity, whose router shows the result page; its buttons
 * send their commands through the game handler to the main process and on to the room server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameResultTest {
    static StandInServer server;
    private ActivityController<CocosGameEmptyActivity> resultController;
    private String me;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * The result screen runs in the ":game" process, whose router is its own; here every process
     * shares one JVM, so the router a former test's MainActivity left is let go first.
     */
    @Before
    public void freshGameProcessRouter() throws Exception {
        java.lang.reflect.Field instance = Router.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private ActivityController<CocosGameActivity> gameController;

    @After
    public void closeResult() {
        if (resultController != null) {
            resultController.pause().stop().destroy();
        }
        if (gameController != null) {
            gameController.pause().stop().destroy();
        }
    }

    /** The next started activity of that class, letting the main looper run meanwhile. */
    static Intent awaitStarted(Class<?> cls) {
        ShadowApplication app = Shadows.shadowOf(MelraTecApplication.getInstance());
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
        }
        return null;
    }

    /** A socket message the app sent since index from, of that msg_type, or null. */
    static JsonObject awaitRoomMessage(int from, int msgType) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            synchronized (server.rooms.received) {
                for (int i = from; i < server.rooms.received.size(); i++) {
                    JsonObject o = new JsonParser().parse(server.rooms.received.get(i)).getAsJsonObject();
                    if (o.get("msg_type").getAsInt() == msgType) {
                        return o;
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * The player the app logged in at its start plays PK race (1003) against "Opp"; the game
     * script ends it with the given result, and the result screen the game screen opens is shown.
     */
    private CocosGameEmptyActivity finishGame(String resultType, boolean iWin) throws Exception {
        return finishGame(resultType, iWin, "{\"uuid\":\"p-opp\",\"nickname\":\"Opp\"}");
    }

    private CocosGameEmptyActivity finishGame(String resultType, boolean iWin, String opponentJson) throws Exception {
        me = RoomClient.loggedIn().uuid;
        GameBean game = new Gson().fromJson("{\"gameid\":1003,\"title\":\"PK race\",\"game_type\":1}", GameBean.class);
        UserInfo opponent = new Gson().fromJson(opponentJson, UserInfo.class);
        GameLauncher.launchGame(game, opponent, "room-1");
        Intent gameIntent = awaitStarted(CocosGameActivity.class);
        assertNotNull(gameIntent);
        gameController = Robolectric.buildActivity(CocosGameActivity.class, gameIntent).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        server.takeRequests("/v1/games/upload_result");
        Cocos2dxJavascriptJavaBridge.callStaticMethod("com/melratec/game/jsbridge/JavaHandler", "onPKFinish",
                "{\"result\":{\"resulttype\":\"" + resultType + "\",\"winners\":[\"" + (iWin ? me : "p-opp") + "\"]}}");
        Intent result = awaitStarted(CocosGameEmptyActivity.class);
        assertNotNull(result);
        resultController = Robolectric.buildActivity(CocosGameEmptyActivity.class, result).setup();
        // the page comes in with its animation; the outcome text follows 300 ms later
        View outcome = resultController.get().findViewById(R.id.tv_game_result);
        for (int i = 0; i < 50 && ((TextView) outcome).getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return resultController.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aWonGameShowsTheResultUploadsItAndItsButtonsSendTheirCommands() throws Exception {
        CocosGameEmptyActivity page = finishGame("not_draw", true);
        View root = page.getWindow().getDecorView();

        assertEquals(page.getString(R.string.game_resultwin), text(root, R.id.tv_game_result));
        // first game against this opponent: 1 to 0
        assertEquals("1", text(root, R.id.my_score));
        assertEquals("0", text(root, R.id.opponent_score));
        assertEquals("Opp", text(root, R.id.opponent_name));

        RecordedRequest upload = server.awaitRequest("/v1/games/upload_result", 5000);
        assertNotNull(upload);
        assertEquals(UserSession.getInstance().token, upload.getHeader("x-player-token"));
        JsonObject info = new JsonParser().parse(upload.getBody().readUtf8()).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("game_info");
        assertEquals(1003, info.get("gid").getAsInt());
        assertEquals(1, info.get("state").getAsInt());
        assertEquals(me, info.getAsJsonArray("detail").get(0).getAsJsonObject().get("uuid").getAsString());
        assertEquals(2, info.getAsJsonArray("detail").get(1).getAsJsonObject().get("iswin").getAsInt());

        int sent = server.rooms.received.size();
        root.findViewById(R.id.play_again).performClick();
        assertNotNull(awaitRoomMessage(sent, 4));
        assertEquals(View.VISIBLE, root.findViewById(R.id.waitOpponent).getVisibility());
        assertEquals(page.getString(R.string.game_result_askbutton), text(root, R.id.waitOpponent));

        root.findViewById(R.id.emoji_third).performClick();
        assertEquals(3, awaitRoomMessage(sent, 7).getAsJsonObject("msg_data").get("emoji").getAsInt());

        // change opponent: leave the room and open the match page for this game in the main process
        root.findViewById(R.id.change_opponent).performClick();
        assertEquals(1003, awaitRoomMessage(sent, 3).getAsJsonObject("msg_data").get("gameid").getAsInt());
        Intent main = awaitStarted(MainActivity.class);
        assertNotNull(main);
        assertEquals("1003", main.getStringExtra("match_page_info"));
    }

    @Test
    public void theOpponentsRematchRequestAndLeavingReachTheResultPage() throws Exception {
        CocosGameEmptyActivity page = finishGame("not_draw", false);
        View root = page.getWindow().getDecorView();
        assertEquals(page.getString(R.string.game_resultlose), text(root, R.id.tv_game_result));

        // an emoji to the opponent (the room server now knows this player's socket), who then asks
        // for a rematch (4): the room message reaches the result page and its button turns "accept"
        int sent = server.rooms.received.size();
        root.findViewById(R.id.emoji_second).performClick();
        assertNotNull(awaitRoomMessage(sent, 7));
        assertTrue(server.rooms.send(me, 4, new JsonObject()));
        Button playAgain = root.findViewById(R.id.play_again);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !page.getString(R.string.game_result_acceptbtn).equals(playAgain.getText().toString()); ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(page.getString(R.string.game_result_acceptbtn), playAgain.getText().toString());
        sent = server.rooms.received.size();
        playAgain.performClick();
        assertNotNull(awaitRoomMessage(sent, 5));
        // the confirmed rematch starts the same game again
        Intent again = awaitStarted(CocosGameActivity.class);
        assertNotNull(again);
        assertTrue(again.getStringExtra("extra_data_bean_json").contains("\"gameId\":\"1003\""));

        // status 17: the opponent left; after a three-second countdown the page leaves the room
        sent = server.rooms.received.size();
        assertTrue(server.rooms.send(me, 17, new JsonObject()));
        String left = page.getString(R.string.game_result_leave);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !text(root, R.id.waitOpponent).startsWith(left); ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(text(root, R.id.waitOpponent).startsWith(left));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(awaitRoomMessage(sent, 3));
    }

    @Test
    public void theOpponentsRecordLoadsFromTheServerAndTakesAPraise() throws Exception {
        CocosGameEmptyActivity page = finishGame("draw", false);
        View root = page.getWindow().getDecorView();
        assertEquals(page.getString(R.string.game_result_even), text(root, R.id.tv_game_result));

        server.takeRequests("/v1/players/detail");
        root.findViewById(R.id.opponent_image_view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecordedRequest detail = server.awaitRequest("/v1/players/detail", 5000);
        assertNotNull(detail);
        assertTrue(detail.getBody().readUtf8().contains("\"uuid\":\"p-opp\""));
        // the reply fills the page; the player id comes last
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !text(root, R.id.id_opponent_id_view).startsWith("ID: "); ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(text(root, R.id.id_opponent_id_view).startsWith("ID: "));
        assertEquals("Opp", text(root, R.id.id_opponent_nickname_view));
        int praises = Integer.parseInt(text(root, R.id.id_opponent_praise_count_view));

        server.takeRequests("/v1/players/praise");
        root.findViewById(R.id.id_opponent_praise_view).performClick();
        assertNotNull(server.awaitRequest("/v1/players/praise", 5000));
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && text(root, R.id.id_opponent_praise_count_view).equals(String.valueOf(praises)); ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(String.valueOf(praises + 1), text(root, R.id.id_opponent_praise_count_view));
    }

    /**
     * Against the computer opponent about every other result page answers with emojis on a timer;
     * when the player goes back and the screen then ends, its views are released and no emoji may
     * land on them.
     */
    @Test
    public void theComputersEmojisStopWhenTheResultScreenEnds() throws Exception {
        boolean emojis = false;
        for (int game = 0; game < 8 && !emojis; game++) {
            freshGameProcessRouter();
            CocosGameEmptyActivity page = finishGame("not_draw", true, "{\"uuid\":\"p-ai\",\"nickname\":\"AI\",\"type\":2}");
            final int[] emojisAdded = {0};
            ((ViewGroup) page.findViewById(R.id.rootLy)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    emojisAdded[0]++;
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
            for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end && emojisAdded[0] == 0; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            emojis = emojisAdded[0] > 0;
            page.findViewById(R.id.title_back_image_view).performClick();
            closeResult();
            resultController = null;
            gameController = null;
            // the timer's next ticks and the emojis in flight
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
        }
        assertTrue("no game against the computer sent emojis", emojis);
    }
}
