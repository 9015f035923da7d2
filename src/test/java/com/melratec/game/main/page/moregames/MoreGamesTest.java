package com.melratec.game.main.page.moregames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.GameLoadingActivity;
import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.router.Router;
import com.melratec.game.standin.StandInServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;


import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The more-games page MainActivity registers with its router: it lists the server's games that
 * can be played on their own (Cocos single and H5 games), and a tap starts the game.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    static RecordedRequest awaitRequest(String path) throws InterruptedException {
        RecordedRequest request = null;
        long end = System.currentTimeMillis() + 30000;
        while (request == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            request = server.awaitRequest(path, 50);
        }
        return request;
    }

    static Intent awaitStarted(Class<?> cls) throws InterruptedException {
        ShadowApplication app = Shadows.shadowOf(MelraTecApplication.getInstance());
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theListLoadsFromTheServerAndATapStartsTheGame() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        server.takeRequests("/v1/games/getgames");
        Router.getInstance().goTo(new MoreGamesPresenter.MoreGamesArgs());
        RecordedRequest request = awaitRequest("/v1/games/getgames");
        assertNotNull(request);
        JsonObject data = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject().getAsJsonObject("data");
        assertEquals(1, data.get("page").getAsInt());
        assertEquals(10, data.get("limit").getAsInt());

        RecyclerView list = main.findViewById(R.id.more_games_recyclerview);
        for (long end = System.currentTimeMillis() + 30000; list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // the stand-in's Cocos single game (1001) and H5 game (1002) are listed, its PK race game
        // (1003) is not
        java.util.List<Integer> listed = new java.util.ArrayList<>();
        for (GameBean game : ((MoreGamesPage.GameAdapter) list.getAdapter()).games) {
            listed.add(game.getGameid());
        }
        assertEquals(0, listed.indexOf(1001));
        assertTrue(listed.contains(1002));
        assertTrue(!listed.contains(1003));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Solo game", ((TextView) first.itemView.findViewById(R.id.game_name)).getText().toString());

        // a tap records the game and, its files not installed yet, opens the loading screen, which
        // starts the game
        server.takeRequests("/v1/games/upload_result");
        first.itemView.findViewById(R.id.all_game_layout).performClick();
        RecordedRequest upload = awaitRequest("/v1/games/upload_result");
        assertNotNull(upload);
        assertEquals(1001, new JsonParser().parse(upload.getBody().readUtf8()).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("game_info").get("gid").getAsInt());
        Intent loading = awaitStarted(GameLoadingActivity.class);
        assertNotNull(loading);
        Robolectric.buildActivity(GameLoadingActivity.class, loading).setup();
        assertNotNull(awaitStarted(CocosGameActivity.class));
    }
}
