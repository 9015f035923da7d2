package com.melratec.game.main.page.room;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.MainActivity;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.router.Router;
import com.melratec.game.security.UserSession;
import com.melratec.game.standin.StandInServer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Test helper: a second player on the room websocket of the stand-in server, speaking the
 * {"msg_type", "msg_data"} messages the app speaks.
 */
public final class RoomClient {
    public final String uuid;
    private final WebSocket socket;
    private final LinkedBlockingQueue<JsonObject> inbox = new LinkedBlockingQueue<>();

    public RoomClient(StandInServer server, String token) {
        uuid = server.games.player(token).get("uuid").getAsString();
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(server.url("/ws")).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        inbox.add(new JsonParser().parse(text).getAsJsonObject());
                    }
                });
    }

    /**
     * Adds a battle game to the server's games card (the card the choose-game page lists) that plays
     * without a fetch first (an H5 game, sub type 1), so a tap on it leads straight on; returns its id.
     */
    public static int addInstantBattleGame(StandInServer server) {
        byte[] page = "<html><body><h1>H5 battle 1004</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        server.serveFile("/h5/1004/index.html", page);
        server.games.addGame(1004, "H5 battle", 2, 1, 1, server.url("/h5/1004/index.html"),
                okio.ByteString.of(page).md5().hex());
        return 1004;
    }

    /** Sends msg_type with msg_data built from key/value pairs (the uuid is added). */
    public void send(int type, Object... keysAndValues) {
        JsonObject data = new JsonObject();
        data.addProperty("uuid", uuid);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof Number) {
                data.addProperty((String) keysAndValues[i], (Number) v);
            } else {
                data.addProperty((String) keysAndValues[i], String.valueOf(v));
            }
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_type", type);
        msg.add("msg_data", data);
        socket.send(msg.toString());
    }

    /**
     * The msg_data of the next message of this type, skipping others; the app's main looper runs
     * meanwhile. Fails after 20 s.
     */
    public JsonObject await(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            JsonObject msg = inbox.poll(50, TimeUnit.MILLISECONDS);
            if (msg == null) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            } else if (msg.get("msg_type").getAsInt() == type) {
                return msg.getAsJsonObject("msg_data");
            }
        }
        throw new AssertionError("no message of type " + type);
    }

    public void close() {
        socket.close(1000, "done");
    }

    /** The player the app logged in as at its start (UserSession.login), once the reply is kept. */
    public static UserInfo loggedIn() throws InterruptedException {
        until(() -> UserSession.getInstance().userInfo != null);
        return UserSession.getInstance().userInfo;
    }

    /** Lets the app's main looper run until done, 20 s at most. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Back to the home page, as the next test's app expects to find the router. */
    public static void backHome(ActivityController<MainActivity> controller) throws InterruptedException {
        controller.pause();
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("enter_main_page", true));
        controller.resume();
        until(() -> Router.getInstance().screenStack.size() <= 2);
    }
}
