package com.melratec.game.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.MainActivity;
import com.melratec.game.MatchActivity;
import com.melratec.game.PKRoomActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.playing.client.GameClientStub;
import com.melratec.game.main.page.main.adapter.pk.PkDataManager;
import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.logic.dialog.CoinResultDialog;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.RecordedRequest;

/** The PK race room: its ranking, the reward claim, and the match that opens a race. */
@RunWith(RobolectricTestRunner.class)
public class PkRoomTest {
    static StandInServer server;
    static final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    /**
     * Robolectric resets the choreographer after each test, so each test pauses it again: frames
     * then come every 16 ms of looper time. Unpaused, they come without the clock moving, so a
     * running animation (the home page's bubble) never ends while a later test's looper idles.
     */
    @Before
    public void framesTakeTime() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Before
    public void deviceHasAnAndroidId() {
        // A device answers its Android id from both settings tables (the claim reads it from
        // System); Robolectric's device has none.
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(r, Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
        Settings.System.putString(r, Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
    }

    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The token the app speaks for this device with (got from the login SDK at its start). */
    static String deviceToken() {
        await("device token", () -> !UserInfoStore.getAccessToken().isEmpty());
        return UserInfoStore.getAccessToken();
    }

    /** A player (a rival, or this device in an earlier session) posting to the server. */
    static JsonObject post(String path, String token, Object... pairs) throws Exception {
        JsonObject d = new JsonObject();
        d.addProperty("access_token", token);
        for (int i = 0; i < pairs.length; i += 2) {
            d.addProperty((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        JsonObject body = new JsonObject();
        body.add("data", d);
        String reply = http.newCall(new Request.Builder().url(server.url(path))
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build())
                .execute().body().string();
        return new JsonParser().parse(reply).getAsJsonObject();
    }

    static void race(int gameId, String token, int score) throws Exception {
        String room = post("/v1/pkroom/start", token, "gameid", gameId).get("data").getAsString();
        post("/v1/pkroom/update", token, "room_id", room, "gameid", gameId, "score", score);
    }

    static JsonObject pkGame(int gameId) {
        server.games.setPk(gameId, 3, 300, 10);
        return server.games.addGame(gameId, "Race " + gameId, 1, 1, 2, server.url("/games/1003.zip"), "x");
    }

    /** Opens the room as the game process asks for it: its "actionStartPkRoom" event. */
    static PKRoomActivity openRoom(JsonObject game) throws Exception {
        JsonObject info = new JsonObject();
        info.add("gameBean", game);
        server.takeRequests("/v1/pkroom/gamestatus");
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier starts are not this one
        }
        new GameClientStub().onEventWithParams("actionStartPkRoom", info.toString(), "");
        Intent open = nextStarted();
        assertEquals(PKRoomActivity.class.getName(), open.getComponent().getClassName());
        PKRoomActivity room = Robolectric.buildActivity(PKRoomActivity.class, open).setup().get();
        assertNotNull(server.awaitRequest("/v1/pkroom/gamestatus", 5000));
        await("ranking", () -> text(room, R.id.tv_user_rank).length() > 0
                || text(room, R.id.btn_start_game).equals(room.getString(R.string.qugame_more_trun)));
        return room;
    }

    /** A tap; the time after it lets ButterKnife take taps again (it blocks them until a post). */
    static void tap(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The claim request; it is sent from the main looper, so the looper runs while waiting. */
    static RecordedRequest claimSent() {
        RecordedRequest[] sent = new RecordedRequest[1];
        await("the claim", () -> {
            try {
                return (sent[0] = server.awaitRequest("/v1/pkroom/submit", 0)) != null;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return sent[0];
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void roomShowsTheRankingTheServerComputed() throws Exception {
        JsonObject game = pkGame(3101);
        String me = deviceToken();
        race(3101, "rival-a", 900);
        race(3101, me, 500);
        race(3101, "rival-b", 100);

        PKRoomActivity room = openRoom(game);
        assertEquals(room.getString(R.string.qugame_rank, 2), text(room, R.id.tv_user_rank));
        assertEquals(room.getString(R.string.current_score) + ": 500", text(room, R.id.tv_user_score));
        assertEquals(room.getString(R.string.pkroom_get_reward_count) + ": 50", text(room, R.id.tv_user_reward_coin));
        assertEquals(3, ((RecyclerView) room.findViewById(R.id.rv_rank)).getAdapter().getItemCount());
        assertEquals(room.getString(R.string.start_game), text(room, R.id.btn_start_game));
        // Start plays the race's Cocos game.
        tap(room, R.id.btn_start_game);
        assertEquals(CocosGameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    static Intent nextStarted() {
        Intent[] launched = new Intent[1];
        await("a started activity", () -> (launched[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return launched[0];
    }

    @Test
    public void claimWithAGoodSignGrantsTheCoinsShown() throws Exception {
        JsonObject game = pkGame(3102);
        String me = deviceToken();
        race(3102, me, 900);
        race(3102, "rival-c", 300);
        server.games.endPkRaces();
        int before = server.coinsOf(me);

        PKRoomActivity room = openRoom(game);
        assertEquals(room.getString(R.string.qugame_fetch_reward), text(room, R.id.btn_start_game));
        server.takeRequests("/v1/tasks/report");
        tap(room, R.id.btn_start_game);
        RecordedRequest submit = claimSent();
        assertNotNull(submit);
        assertTrue(submit.getBody().clone().readUtf8().contains("\"tasktype\":82"));
        await("coin dialog", () -> ShadowDialog.getLatestDialog() instanceof CoinResultDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // It counts up to the new total the server holds, and shows the grant for first place.
        TextView total = dialog.findViewById(com.syrevan.com.zenvovik.R.id.tv_total_coin_count);
        await("total", () -> total.getText().toString().equals(String.valueOf(before + 100)));
        assertEquals("+100", ((TextView) dialog.findViewById(com.syrevan.com.zenvovik.R.id.tv_add_coin_count)).getText().toString());
        assertEquals(2, MissionManager.getNewerTaskStatus(92));
        // First place also reports the daily PK task (95).
        assertTrue(server.awaitRequest("/v1/tasks/report", 5000).getBody().clone().readUtf8().contains("95"));
    }

    @Test
    public void roomReloadsWhenTheCountdownEnds() throws Exception {
        JsonObject game = pkGame(3106);
        String me = deviceToken();
        race(3106, me, 400);
        // The home page polls each game's race, with its time left, which the room counts down.
        server.takeRequests("/v1/pkroom/status");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            assertNotNull(server.awaitRequest("/v1/pkroom/status", 10000));
            await("race times", () -> PkDataManager.PkDataManagerHolder.instance.getBeanByGameId(3106) != null);
            PKRoomActivity room = openRoom(game);
            assertEquals(room.getString(R.string.start_game), text(room, R.id.btn_start_game));

            server.games.endPkRaces();
            server.takeRequests("/v1/pkroom/gamestatus");
            ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
            assertNotNull(server.awaitRequest("/v1/pkroom/gamestatus", 5000));
            await("reward", () -> text(room, R.id.btn_start_game).equals(room.getString(R.string.qugame_fetch_reward)));
        } finally {
            // The host ends, as Android ends it, so the next test's MainActivity gets a new Router.
            home.pause().stop().destroy();
        }
    }

    @Test
    public void claimWithABadSignGetsTheServersError() throws Exception {
        JsonObject game = pkGame(3103);
        String me = deviceToken();
        race(3103, me, 700);
        server.games.endPkRaces();
        int before = server.coinsOf(me);
        PKRoomActivity room = openRoom(game);

        // The server holds another key than the app's placeholder, so the app's sign is wrong.
        String[] keys = StandInServer.SIGN_SECRETS.clone();
        Arrays.fill(StandInServer.SIGN_SECRETS, "ANOTHER_KEY");
        int toasts = ShadowToast.shownToastCount();
        try {
            tap(room, R.id.btn_start_game);
            assertNotNull(claimSent());
            await("error toast", () -> ShadowToast.shownToastCount() > toasts);
        } finally {
            System.arraycopy(keys, 0, StandInServer.SIGN_SECRETS, 0, keys.length);
        }
        assertEquals(room.getString(R.string.downlaod_dialog_tip_no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CoinResultDialog);
        assertEquals(before, server.coinsOf(me));
    }

    @Test
    public void startInANewRaceMatchesAndGetsARoom() throws Exception {
        JsonObject game = pkGame(3104);
        String me = deviceToken();
        PKRoomActivity room = openRoom(game);
        assertEquals(room.getString(R.string.qugame_more_trun), text(room, R.id.btn_start_game));
        tap(room, R.id.btn_start_game);
        Intent next = Shadows.shadowOf(room).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());

        server.takeRequests("/v1/pkroom/start");
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class, next).setup().get();
        RecordedRequest start = server.awaitRequest("/v1/pkroom/start", 5000);
        assertTrue(start.getBody().clone().readUtf8().contains("\"access_token\":\"" + me + "\""));
        await("room id", () -> match.findViewById(R.id.timer_container).getVisibility() == View.VISIBLE);
        // The server now has this device racing in that room.
        assertEquals(1, post("/v1/pkroom/gamestatus", me, "gameid", 3104).getAsJsonObject("data")
                .get("room_status").getAsInt());
    }

    /** The match screen started for the game, as the room's start button starts it. */
    static MatchActivity startMatch(JsonObject game) {
        deviceToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchActivity.class);
        intent.putExtra("game_bean", new com.google.gson.Gson().fromJson(game,
                com.melratec.game.main.page.main.adapter.bean.GameBean.class));
        server.takeRequests("/v1/pkroom/start");
        return Robolectric.buildActivity(MatchActivity.class, intent).setup().get();
    }

    @Test
    public void matchFailureOffersARetry() throws Exception {
        // Not yet a PK game: the server refuses the first match.
        JsonObject game = server.games.addGame(3105, "Race 3105", 1, 1, 2, server.url("/games/1003.zip"), "x");
        MatchActivity match = startMatch(game);
        assertNotNull(server.awaitRequest("/v1/pkroom/start", 5000));
        await("failure", () -> text(match, R.id.match_status_tv).equals(match.getString(R.string.pk_match_fail)));
        assertEquals(match.getString(R.string.pk_match_restart), text(match, R.id.match_start_tv));

        server.games.setPk(3105, 3, 300, 10);
        tap(match, R.id.match_start_tv);
        assertNotNull(server.awaitRequest("/v1/pkroom/start", 5000));
        await("room id", () -> match.findViewById(R.id.timer_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anErrorStatusOnTheMatchOffersARetry() throws Exception {
        // The server is busy once (503, Retry-After 60 s, which okhttp leaves to the app), so the
        // first match gets no room.
        server.unavailableOnce("/v1/pkroom/start", 60);
        MatchActivity match = startMatch(pkGame(3107));
        assertNotNull(server.awaitRequest("/v1/pkroom/start", 5000));
        await("failure", () -> text(match, R.id.match_status_tv).equals(match.getString(R.string.pk_match_fail)));
        assertEquals(match.getString(R.string.pk_match_restart), text(match, R.id.match_start_tv));

        tap(match, R.id.match_start_tv);
        assertNotNull(server.awaitRequest("/v1/pkroom/start", 5000));
        await("room id", () -> match.findViewById(R.id.timer_container).getVisibility() == View.VISIBLE);
    }
}
