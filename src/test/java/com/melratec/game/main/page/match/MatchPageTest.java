package com.melratec.game.main.page.match;

import static com.melratec.game.main.page.room.RoomClient.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.data.GameDataLoader;
import com.melratec.game.main.page.main.EntrancePageController;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.room.RoomClient;
import com.melratec.game.main.router.Router;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The match page: the player the app logged in at its start taps a battle game, the page asks the room websocket for an
 * opponent, shows who was found and starts the game in that room.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchPageTest {
    static StandInServer server;
    MainActivity main;
    ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Before
    public void logInAndOpenHome() throws Exception {
        // a fresh install: the program logs the new user in at its start
        RoomClient.loggedIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Back to the home page, as the next test's app expects to find the router. */
    @After
    public void backHome() throws Exception {
        RoomClient.backHome(controller);
    }

    /** The game activity the launcher starts; other starts (permission requests) are skipped. */
    static Intent gameStarted() throws InterruptedException {
        Intent[] game = new Intent[1];
        until(() -> {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.hasExtra("extra_data_bean_json")) {
                game[0] = next;
            }
            return game[0] != null;
        });
        return game[0];
    }

    private String status() {
        TextView tv = main.findViewById(R.id.match_status_tv);
        return tv == null ? "" : tv.getText().toString();
    }

    @Test
    public void twoPlayersMatchAndTheGameStartsInTheirRoom() throws Exception {
        server.rooms.robotAfterMillis = -1;
        server.rooms.matchTimeoutMillis = 60000;
        RoomClient other = new RoomClient(server, "match-test-other");
        try {
            GameBean game = GameDataLoader.getInstance().getGameById(1003);
            other.send(2, "gameid", 1003);
            other.await(1);
            Router.getInstance().goTo(new MatchPresenter.MatchArgs(game));
            until(() -> main.getString(R.string.game_matchsucceed).equals(status()));
            assertEquals("Player " + other.uuid.substring(other.uuid.length() - 4),
                    ((TextView) main.findViewById(R.id.player2_tv)).getText().toString());
            String roomId = other.await(1).get("room_id").getAsString();
            // The game starts after a short pause, in the room both players were matched into.
            Intent started = gameStarted();
            assertTrue(started.getStringExtra("extra_data_bean_json").contains(roomId));
        } finally {
            other.close();
            server.rooms.robotAfterMillis = 1500;
        }
    }

    @Test
    public void theGameProcessOpensTheMatchPageForAGame() throws Exception {
        controller.pause();
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("enter_match_page", true)
                .putExtra("match_page_info", "1003"));
        controller.resume();
        until(() -> Router.getInstance().currentPage() instanceof MatchPresenter);
        assertEquals(GameDataLoader.getInstance().getGameById(1003).getTitle(),
                ((TextView) main.findViewById(R.id.match_game_name_tv)).getText().toString());
        // Back from the game to the home page.
        controller.pause();
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("enter_main_page", true));
        controller.resume();
        until(() -> Router.getInstance().currentPage() instanceof EntrancePageController);
    }

    @Test
    public void cancellingLeavesTheMatchQueue() throws Exception {
        server.rooms.robotAfterMillis = -1;
        try {
            Router.getInstance().goTo(new MatchPresenter.MatchArgs(GameDataLoader.getInstance().getGameById(1003)));
            until(() -> main.getString(R.string.game_matching).equals(status()));
            int sent = server.rooms.received.size();
            main.findViewById(R.id.btn_cancel).performClick();
            until(() -> Router.getInstance().currentPage() instanceof EntrancePageController);
            until(() -> server.rooms.received.subList(sent, server.rooms.received.size()).toString()
                    .contains("\"msg_type\":3"));
        } finally {
            server.rooms.robotAfterMillis = 1500;
        }
    }

    @Test
    public void aLonePlayerTimesOutAndCanRetry() throws Exception {
        server.rooms.robotAfterMillis = -1;
        server.rooms.matchTimeoutMillis = 300;
        try {
            Router.getInstance().goTo(new MatchPresenter.MatchArgs(GameDataLoader.getInstance().getGameById(1003)));
            until(() -> main.getString(R.string.game_matchfailed).equals(status()));
            View retry = main.findViewById(R.id.btn_try);
            assertEquals(View.VISIBLE, retry.getVisibility());
            // Retrying asks again, and this time the server's computer opponent answers.
            server.rooms.robotAfterMillis = 200;
            int sent = server.rooms.received.size();
            retry.performClick();
            assertEquals(main.getString(R.string.game_matching), status());
            until(() -> main.getString(R.string.game_matchsucceed).equals(status()));
            assertTrue(server.rooms.received.subList(sent, server.rooms.received.size()).toString()
                    .contains("\"msg_type\":2"));
        } finally {
            server.rooms.robotAfterMillis = 1500;
            server.rooms.matchTimeoutMillis = 60000;
        }
    }
}
