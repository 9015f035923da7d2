package com.melratec.game.main.room.battlewait;

import static com.melratec.game.main.page.room.RoomClient.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.data.HomeCardManager;
import com.melratec.game.main.page.main.adapter.GameListAdapter;
import com.melratec.game.main.page.room.RoomClient;
import com.melratec.game.main.room.choosegame.ChooseGameComponent;
import com.melratec.game.main.router.Router;
import com.melratec.game.standin.StandInServer;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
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
 * Choose a game, then wait in a battle room: the server makes the room (its name is shown), the
 * wait ends with the opponent shown (here the server's computer opponent) and the game starts in
 * the battle room.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleWaitTest {
    static StandInServer server;
    static int game;
    ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        game = RoomClient.addInstantBattleGame(server);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Back to the home page, as the next test's app expects to find the router. */
    @After
    public void backHome() throws Exception {
        RoomClient.backHome(controller);
    }

    /** The next request to the path, while the app's main looper runs. */
    static RecordedRequest request(String path) throws InterruptedException {
        RecordedRequest[] r = new RecordedRequest[1];
        until(() -> {
            try {
                return (r[0] = server.awaitRequest(path, 1)) != null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return r[0];
    }

    /**
     * Opens the choose-game page, taps the battle game and waits in its room until the opponent is
     * shown (the game's launch is then pending); returns the room's name.
     */
    String waitForTheOpponent(MainActivity main) throws Exception {
        UserInfo me = RoomClient.loggedIn();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The page lists the home's last card (the games card), once the home list is in.
        until(() -> HomeCardManager.getInstance().tabs.get(2) != null
                && String.valueOf(HomeCardManager.getInstance().tabs.get(2).value).contains("H5 battle"));
        Router.getInstance().goTo(new ChooseGameComponent.ChooseGameEvent());
        until(() -> main.findViewById(R.id.choose_game_recycler_view) != null);

        RecyclerView games = main.findViewById(R.id.choose_game_recycler_view);
        RecyclerView.Adapter adapter = games.getAdapter();
        assertTrue(adapter.getItemCount() > 0);
        int position = 0;
        while (((GameListAdapter) adapter).getItem(position).getGameid() != game) {
            position++;
        }
        RecyclerView.ViewHolder tile = adapter.onCreateViewHolder(games, adapter.getItemViewType(position));
        adapter.onBindViewHolder(tile, position);
        server.takeRequests("/v1/pk/getroom");
        server.takeRequests("/v1/pk/join");
        tile.itemView.performClick();
        RecordedRequest getRoom = request("/v1/pk/getroom");
        assertTrue(getRoom.getBody().readUtf8().contains("\"uuid\":\"" + me.uuid + "\""));
        until(() -> main.findViewById(R.id.battle_wait_room_id) != null
                && ((TextView) main.findViewById(R.id.battle_wait_room_id)).getText().toString().matches("\\d{4}"));
        String room = ((TextView) main.findViewById(R.id.battle_wait_room_id)).getText().toString();
        RecordedRequest join = request("/v1/pk/join");
        assertTrue(join.getBody().readUtf8().contains("\"room_name\":\"" + room + "\""));

        until(() -> ((TextView) main.findViewById(R.id.opponent_name)).getText().length() > 0);
        assertEquals("Robot " + room.replaceAll("^0+", ""),
                ((TextView) main.findViewById(R.id.opponent_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ready_for_battle).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.time_left_tv).getVisibility());
        return room;
    }

    @Test
    public void aChosenGameWaitsInABattleRoomAndStarts() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        String room = waitForTheOpponent(controller.get());
        Intent[] game = new Intent[1];
        until(() -> {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.hasExtra("extra_data_bean_json")) {
                game[0] = next;
            }
            return game[0] != null;
        });
        assertTrue(game[0].getStringExtra("extra_data_bean_json").contains("battle-" + room));
    }

    @Test
    public void leavingTheRoomOnceTheOpponentIsShownStartsNoGame() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForTheOpponent(controller.get());
        // The user goes back before the launch (1500 ms after the opponent shows) is due.
        Router.getInstance().goBack();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(Router.getInstance().currentPage() instanceof BattleWaitController);
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse("game started after leaving: " + next, next.hasExtra("extra_data_bean_json"));
        }
    }
}
