// Stand-in of the game server: the websocket room protocol of GameRoomMessenger (path /ws). A
// plain local replacement, not the real room server.
package com.melratec.game.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.melratec.game.standin.StandInServer.num;
import static com.melratec.game.standin.StandInServer.str;

/**
 * Messages both ways are {"msg_type": n, "msg_data": {...}}. The server handles: 2 match
 * automatically for a game (pairs two waiting players; alone, a computer opponent joins after
 * robotAfterMillis, or event 11 comes after matchTimeoutMillis when robots are off); 15 with an
 * empty room_code creates a friend room (event 14 with its 4-digit room_name), with a room_code
 * joins it (14 to the joiner, 15 with the joiner to the others; 1001 no such room, 1002 full);
 * 3 and 16 leave (16 to the others). Every other message (chat 6, emoji 7, game invite 12,
 * reply 13, play again 4/5, game over 8, back to room 17, room status 18) goes to the other
 * members of the sender's room as it was sent.
 */
public final class RoomSocket {

    /** Delay before a computer opponent joins a lone automatic match; negative: never. */
    public volatile long robotAfterMillis = 1500;
    /** With robots off, how long a lone automatic match waits before event 11. */
    public volatile long matchTimeoutMillis = 60000;

    /** Every message the app sent over the socket, oldest first. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final StandInServer server;
    private final Map<WebSocket, String> uuids = new LinkedHashMap<>();
    private final Map<String, WebSocket> sockets = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100);
    private volatile Map<Integer, Integer> playersByGame = new LinkedHashMap<>();
    private volatile int connectedCount;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in room timer");
        t.setDaemon(true);
        return t;
    });

    private static final class Room {
        final String id;
        final String name;
        final int gameId;
        final boolean auto;
        final List<String> members = new ArrayList<>();
        JsonObject robot;

        Room(String id, String name, int gameId, boolean auto) {
            this.id = id;
            this.name = name;
            this.gameId = gameId;
            this.auto = auto;
        }
    }

    RoomSocket(StandInServer server) {
        this.server = server;
    }

    MockResponse upgrade(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                receive(socket, text);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
                gone(socket);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                gone(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                gone(socket);
            }
        });
    }

    /** Sends an event to a connected player; false when that player has no socket. */
    public synchronized boolean send(String uuid, int msgType, JsonElement data) {
        WebSocket socket = sockets.get(uuid);
        if (socket == null) {
            return false;
        }
        JsonObject o = new JsonObject();
        o.addProperty("msg_type", msgType);
        o.add("msg_data", data);
        return socket.send(o.toString());
    }

    /** Read without the lock (the game endpoints call it while holding theirs). */
    int connected() {
        return connectedCount;
    }

    int playersIn(int gameId) {
        Integer n = playersByGame.get(gameId);
        return n == null ? 0 : n;
    }

    /** Refreshes the counts read by connected() and playersIn(), after each change. */
    private void recount() {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Room room : rooms.values()) {
            Integer n = counts.get(room.gameId);
            counts.put(room.gameId, (n == null ? 0 : n) + room.members.size());
        }
        playersByGame = counts;
        connectedCount = sockets.size();
    }

    synchronized void closeAll() {
        for (WebSocket socket : new ArrayList<>(sockets.values())) {
            socket.close(1001, "server closing");
        }
        timer.shutdownNow();
    }

    private synchronized void receive(WebSocket socket, String text) {
        received.add(text);
        JsonObject msg;
        try {
            msg = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int type = num(msg, "msg_type", -1);
        JsonObject data = msg.has("msg_data") && msg.get("msg_data").isJsonObject()
                ? msg.getAsJsonObject("msg_data") : new JsonObject();
        String uuid = str(data, "uuid");
        if (uuid.isEmpty()) {
            uuid = uuids.get(socket);
            if (uuid == null) {
                return;
            }
        }
        uuids.put(socket, uuid);
        sockets.put(uuid, socket);
        switch (type) {
            case 2:
                match(uuid, num(data, "gameid", 0));
                break;
            case 15:
                if (str(data, "room_code").isEmpty()) {
                    createFriendRoom(uuid, num(data, "gameid", 0));
                } else {
                    joinFriendRoom(uuid, str(data, "room_code"));
                }
                break;
            case 3:
            case 16:
                leave(uuid);
                break;
            default:
                Room room = roomOf(uuid);
                if (room != null) {
                    toOthers(room, uuid, type, data);
                }
        }
        recount();
    }

    private Room roomOf(String uuid) {
        for (Room room : rooms.values()) {
            if (room.members.contains(uuid)) {
                return room;
            }
        }
        return null;
    }

    private void toOthers(Room room, String uuid, int type, JsonElement data) {
        for (String other : room.members) {
            if (!other.equals(uuid)) {
                send(other, type, data);
            }
        }
    }

    private JsonObject roomInfo(Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("gameid", String.valueOf(room.gameId));
        o.addProperty("room_id", room.id);
        o.addProperty("room_name", room.name);
        JsonArray players = new JsonArray();
        for (String member : room.members) {
            players.add(server.games.playerByUuid(member));
        }
        if (room.robot != null) {
            players.add(room.robot);
        }
        o.addProperty("player_num", players.size());
        o.add("players", players);
        return o;
    }

    private void match(String uuid, int gameId) {
        leave(uuid);
        Room room = null;
        for (Room waiting : rooms.values()) {
            if (waiting.auto && waiting.gameId == gameId && waiting.members.size() == 1 && waiting.robot == null) {
                room = waiting;
            }
        }
        if (room == null) {
            room = new Room("room-" + ids.incrementAndGet(), "", gameId, true);
            rooms.put(room.id, room);
            room.members.add(uuid);
            send(uuid, 1, roomInfo(room));
            final Room alone = room;
            long robotDelay = robotAfterMillis;
            timer.schedule(() -> lonely(alone, uuid), robotDelay >= 0 ? robotDelay : matchTimeoutMillis,
                    TimeUnit.MILLISECONDS);
            return;
        }
        room.members.add(uuid);
        for (String member : room.members) {
            send(member, 1, roomInfo(room));
        }
    }

    private synchronized void lonely(Room room, String uuid) {
        if (!rooms.containsKey(room.id) || room.members.size() != 1 || room.robot != null) {
            return;
        }
        if (robotAfterMillis >= 0) {
            room.robot = server.games.robotFor(room.id);
            send(uuid, 2, room.robot);
        } else {
            rooms.remove(room.id);
            send(uuid, 11, new JsonObject());
        }
        recount();
    }

    private void createFriendRoom(String uuid, int gameId) {
        leave(uuid);
        String name;
        do {
            name = String.format("%04d", (ids.incrementAndGet() * 7919) % 10000);
        } while (byName(name) != null);
        Room room = new Room("room-" + ids.incrementAndGet(), name, gameId, false);
        room.members.add(uuid);
        rooms.put(room.id, room);
        send(uuid, 14, roomInfo(room));
    }

    private Room byName(String name) {
        for (Room room : rooms.values()) {
            if (!room.auto && room.name.equals(name)) {
                return room;
            }
        }
        return null;
    }

    private void joinFriendRoom(String uuid, String code) {
        Room room = byName(code);
        JsonObject info = new JsonObject();
        info.addProperty("room_code", code);
        if (room == null) {
            send(uuid, 1001, info);
            return;
        }
        if (!room.members.contains(uuid)) {
            if (room.members.size() >= 2) {
                send(uuid, 1002, info);
                return;
            }
            leave(uuid);
            room.members.add(uuid);
        }
        send(uuid, 14, roomInfo(room));
        toOthers(room, uuid, 15, server.games.playerByUuid(uuid));
    }

    private void leave(String uuid) {
        Room room = roomOf(uuid);
        if (room == null) {
            return;
        }
        room.members.remove(uuid);
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        o.addProperty("room_id", room.id);
        toOthers(room, uuid, 16, o);
        if (room.members.isEmpty()) {
            rooms.remove(room.id);
        }
    }

    private synchronized void gone(WebSocket socket) {
        String uuid = uuids.remove(socket);
        if (uuid != null && sockets.get(uuid) == socket) {
            sockets.remove(uuid);
            leave(uuid);
        }
        recount();
    }
}
