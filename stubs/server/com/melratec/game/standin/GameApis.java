// Stand-in of the game server: the game catalogue, players and PK rooms (/v1/games, /v1/pk,
// /v1/pkroom, /v1/players, /v1/quyouxi). A plain local replacement, not the real service.
package com.melratec.game.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.melratec.game.standin.StandInServer.accountOf;
import static com.melratec.game.standin.StandInServer.data;
import static com.melratec.game.standin.StandInServer.num;
import static com.melratec.game.standin.StandInServer.str;

/**
 * The game catalogue the server holds (tests add to it), the players it knows and the PK rooms
 * it keeps, with the /v1 game endpoints computed from them. PK reward claims are checked against
 * the code's placeholder sign secret and answered sealed with the code's placeholder key.
 */
public final class GameApis {

    private final StandInServer server;
    private final Map<Integer, JsonObject> tabs = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> catalogue = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> pkRules = new LinkedHashMap<>();
    private final Map<String, JsonObject> players = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Set<String>> praises = new LinkedHashMap<>();
    private final Map<String, JsonArray> playedGames = new LinkedHashMap<>();
    private final List<PkRoom> pkRooms = new ArrayList<>();
    private final Map<String, List<String>> battleRooms = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private volatile JsonObject appVersion;

    GameApis(StandInServer server) {
        this.server = server;
    }

    // ---- what tests set ----

    /** A home tab: its card holds the games whose tabid is this one, shown with showType (1-4). */
    public synchronized void addTab(int tabid, String name, int showType) {
        JsonObject tab = new JsonObject();
        tab.addProperty("tabname", name);
        tab.addProperty("show_type", showType);
        tabs.put(tabid, tab);
    }

    /**
     * Adds (or replaces) a game; the returned object is the game as the server sends it (a
     * GameBean), and may be changed further. gameType 1 Cocos, 2 H5; subGameType 2 Cocos single;
     * location is the zip (Cocos) or page (H5) URL.
     */
    public synchronized JsonObject addGame(int gameId, String title, int gameType, int subGameType, int tabid,
                                           String location, String md5) {
        JsonObject data = new JsonObject();
        data.addProperty("location", location);
        data.addProperty("md5", md5);
        data.addProperty("ver", 1);
        data.addProperty("sub_game_type", subGameType);
        data.addProperty("silent_level", 0);
        data.addProperty("sdk_ver", 0);
        data.addProperty("img_square", server.url("/img/game/" + gameId + ".png"));
        data.addProperty("img_1_1", server.url("/img/game/" + gameId + ".png"));
        data.addProperty("img_1_2", server.url("/img/game/" + gameId + ".png"));
        JsonObject game = new JsonObject();
        game.addProperty("gameid", gameId);
        game.addProperty("title", title);
        game.addProperty("description", title);
        game.addProperty("pic", server.url("/img/game/" + gameId + ".png"));
        game.addProperty("avatar", server.url("/img/game/" + gameId + ".png"));
        game.addProperty("clr", "#3F51B5");
        game.addProperty("state", 1);
        game.addProperty("tabid", tabid);
        game.addProperty("game_type", gameType);
        game.addProperty("direction", 1);
        game.addProperty("display_type", 0);
        game.addProperty("order_num", catalogue.size());
        game.addProperty("online_count", 0);
        game.addProperty("is_delete", false);
        game.addProperty("is_publish", true);
        game.add("game_data", data);
        catalogue.put(gameId, game);
        if (server.servedFile("/img/game/" + gameId + ".png") == null) {
            server.serveFile("/img/game/" + gameId + ".png", ReportApis.png(0x3F51B5 + gameId * 7919 % 0x7F, 96, 96));
        }
        return game;
    }

    /** Makes a game a PK race game: races last maxDuringSeconds, a player may race maxTimes. */
    public synchronized void setPk(int gameId, int maxTimes, int maxDuringSeconds, int maxPlayers) {
        JsonObject rule = new JsonObject();
        rule.addProperty("max_times", maxTimes);
        rule.addProperty("max_during", maxDuringSeconds);
        rule.addProperty("max_player_num", maxPlayers);
        pkRules.put(gameId, rule);
    }

    /** The version GET /v1/quyouxi/appversion offers; null means no newer version. */
    public void setAppVersion(String versionName, long versionCode, String url, String md5, String msg) {
        JsonObject v = new JsonObject();
        v.addProperty("versionname", versionName);
        v.addProperty("versioncode", versionCode);
        v.addProperty("url", url);
        v.addProperty("md5", md5);
        v.addProperty("msg", msg);
        appVersion = v;
    }

    public void clearAppVersion() {
        appVersion = null;
    }

    /** The player known under a player token (made on first use). */
    /** Whether the catalogue holds the game. */
    public synchronized boolean hasGame(int gameId) {
        return catalogue.containsKey(gameId);
    }

    public synchronized JsonObject player(String token) {
        String uuid = tokens.get(token);
        if (uuid == null) {
            uuid = "u" + StandInServer.md5Hex(token.getBytes(StandardCharsets.UTF_8)).substring(0, 10);
            tokens.put(token, uuid);
        }
        return playerByUuid(uuid);
    }

    synchronized JsonObject playerByUuid(String uuid) {
        JsonObject p = players.get(uuid);
        if (p == null) {
            p = new JsonObject();
            p.addProperty("uuid", uuid);
            p.addProperty("playerid", ids.incrementAndGet());
            p.addProperty("nickname", "Player " + uuid.substring(Math.max(0, uuid.length() - 4)));
            p.addProperty("avatar", server.url("/img/player/" + uuid + ".png"));
            p.addProperty("sex", 0);
            p.add("birthday", JsonNull.INSTANCE);
            p.add("address", JsonNull.INSTANCE);
            p.addProperty("type", 0);
            players.put(uuid, p);
            server.serveFile("/img/player/" + uuid + ".png", ReportApis.png(0x009688, 64, 64));
        }
        return p;
    }

    /** A computer opponent for a room: a player of type 2 (UserInfo.isRobot) whose uuid names the room. */
    synchronized JsonObject robotFor(String room) {
        JsonObject robot = playerByUuid("robot-" + room).deepCopy();
        robot.addProperty("nickname", "Robot " + room.replaceAll("\\D", ""));
        robot.addProperty("type", 2);
        robot.addProperty("ailevel", 1 + Math.abs(room.hashCode()) % 3);
        return robot;
    }

    /** The default catalogue: a Cocos single game, an H5 game and a PK race game, files served. */
    void addDefaultCatalogue() {
        // The PK card comes first: on a reload the home page keeps only the last card sent (its
        // cards share one row type) and leaves show_type 2 out, so the games card goes last.
        addTab(2, "PK", 2);
        addTab(1, "Games", 1);
        byte[] solo = zip("main.js", "// placeholder game 1001\n", "project.json", "{\"id\":1001}");
        server.serveFile("/games/1001.zip", solo);
        addGame(1001, "Solo game", 1, 2, 1, server.url("/games/1001.zip"), StandInServer.md5Hex(solo));
        String page = "<html><body><h1>H5 game 1002</h1></body></html>";
        server.serveFile("/h5/1002/index.html", page.getBytes(StandardCharsets.UTF_8));
        addGame(1002, "H5 game", 2, 0, 1, server.url("/h5/1002/index.html"),
                StandInServer.md5Hex(page.getBytes(StandardCharsets.UTF_8)));
        byte[] race = zip("main.js", "// placeholder game 1003\n", "project.json", "{\"id\":1003}");
        server.serveFile("/games/1003.zip", race);
        addGame(1003, "PK race", 1, 1, 2, server.url("/games/1003.zip"), StandInServer.md5Hex(race));
        setPk(1003, 3, 300, 10);
    }

    /** A zip of name/content pairs (a placeholder game package). */
    public static byte[] zip(String... namesAndContents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i + 1 < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- endpoints ----

    synchronized MockResponse handle(String path, RecordedRequest r) {
        JsonObject d = data(r);
        String token = r.getHeader("x-player-token");
        switch (path) {
            case "/v1/games/home": return home(num(d, "country_id", 0));
            case "/v1/games/getgames": return getGames(d);
            case "/v1/games/getonlinenum": {
                JsonObject o = new JsonObject();
                o.addProperty("online_num", server.rooms.connected());
                return server.ok(o);
            }
            case "/v1/games/upload_result": return uploadResult(token, d);
            case "/v1/quyouxi/appversion":
                return "GET".equals(r.getMethod()) ? server.ok(appVersion) : server.ok(new JsonObject());
            case "/v1/banner/lister": return server.ok(new JsonArray());
            case "/v1/users/sync": return server.ok(d);
            case "/v1/players/login": return playerLogin(r, d);
            case "/v1/players/logout":
                if (token != null) {
                    tokens.remove(token);
                }
                return server.ok(null);
            case "/v1/players/detail": return playerDetail(token, d);
            case "/v1/players/edit": return playerEdit(token, d);
            case "/v1/players/avatar_upload_url": {
                String type = str(d, "filetype").isEmpty() ? "png" : str(d, "filetype");
                return server.ok(new JsonPrimitive(server.url("/avatars/" + ids.incrementAndGet() + "." + type)));
            }
            case "/v1/players/praise": return praise(token, d, true);
            case "/v1/players/praise_message": return praise(token, d, false);
            case "/v1/players/robot_message": return server.ok(robotFor(String.valueOf(ids.incrementAndGet())));
            case "/v1/pk/getroom": return battleRoom(d);
            case "/v1/pk/join": return battleJoin(d);
            case "/v1/pkroom/start": return pkStart(accountOf(d, r), num(d, "gameid", 0));
            case "/v1/pkroom/update": return pkUpdate(accountOf(d, r), d);
            case "/v1/pkroom/status": return pkStatus(accountOf(d, r));
            case "/v1/pkroom/gamestatus": return pkGameStatus(accountOf(d, r), num(d, "gameid", 0));
            case "/v1/pkroom/submit": return pkSubmit(accountOf(d, r), d);
            default: return null;
        }
    }

    /** One card per tab that has published games for the country, keyed "card_<tabid>". */
    private MockResponse home(int countryId) {
        JsonObject cards = new JsonObject();
        for (Map.Entry<Integer, JsonObject> tab : tabs.entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonObject game : catalogue.values()) {
                JsonElement countries = game.get("countries");
                boolean forCountry = countries == null || !countries.isJsonArray()
                        || countries.getAsJsonArray().contains(new JsonPrimitive(countryId));
                if (num(game, "tabid", 0) == tab.getKey() && forCountry && game.get("is_publish").getAsBoolean()) {
                    list.add(withOnline(game));
                }
            }
            if (list.size() > 0) {
                JsonObject card = tab.getValue().deepCopy();
                card.add("game_list", list);
                cards.add("card_" + tab.getKey(), card);
            }
        }
        return server.ok(cards);
    }

    private JsonObject withOnline(JsonObject game) {
        JsonObject copy = game.deepCopy();
        copy.addProperty("online_count", server.rooms.playersIn(num(game, "gameid", 0)));
        return copy;
    }

    /** Paged list: data{page (from 1), limit, query{tabid (0 all)}} gives page_data and page_num. */
    private MockResponse getGames(JsonObject d) {
        int page = Math.max(1, num(d, "page", 1));
        int limit = Math.max(1, num(d, "limit", 10));
        JsonObject query = d.has("query") && d.get("query").isJsonObject() ? d.getAsJsonObject("query") : new JsonObject();
        int tabid = num(query, "tabid", 0);
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject game : catalogue.values()) {
            if (tabid == 0 || num(game, "tabid", 0) == tabid) {
                games.add(game);
            }
        }
        JsonArray pageData = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(games.size(), page * limit); i++) {
            pageData.add(withOnline(games.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("page_data", pageData);
        o.addProperty("page_num", (games.size() + limit - 1) / limit);
        o.addProperty("page", page);
        return server.ok(o);
    }

    private MockResponse uploadResult(String token, JsonObject d) {
        JsonObject info = d.has("game_info") && d.get("game_info").isJsonObject() ? d.getAsJsonObject("game_info") : d;
        if (token == null || token.isEmpty()) {
            return server.fail(401, "no player token");
        }
        String uuid = str(player(token), "uuid");
        JsonArray played = playedGames.get(uuid);
        if (played == null) {
            played = new JsonArray();
            playedGames.put(uuid, played);
        }
        JsonObject game = catalogue.get(num(info, "gid", 0));
        if (game != null && !played.contains(game)) {
            played.add(game);
        }
        return server.ok(info);
    }

    private MockResponse playerLogin(RecordedRequest r, JsonObject d) {
        String from = accountOf(d, r);
        String token = "pt-" + StandInServer.md5Hex(from.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
        JsonObject p = player(token);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("uuid", str(p, "uuid"));
        o.add("player", p);
        return server.ok(o);
    }

    private MockResponse playerDetail(String token, JsonObject d) {
        String uuid = str(d, "uuid");
        if (uuid.isEmpty()) {
            return server.fail(400, "no uuid");
        }
        JsonObject p = uuid.startsWith("robot-") || num(d, "isai", 0) == 1 ? robotFor(uuid.replace("robot-", ""))
                : playerByUuid(uuid);
        Set<String> by = praisers(uuid);
        String me = token == null ? "" : str(player(token), "uuid");
        JsonObject praise = new JsonObject();
        praise.addProperty("praisecount", by.size());
        praise.addProperty("is_praised", by.contains(me));
        JsonObject o = new JsonObject();
        o.add("player", p);
        o.add("praise", praise);
        JsonArray played = playedGames.get(uuid);
        o.add("games", played == null ? JsonNull.INSTANCE : played);
        return server.ok(o);
    }

    private MockResponse playerEdit(String token, JsonObject d) {
        if (token == null || token.isEmpty()) {
            return server.fail(401, "no player token");
        }
        JsonObject p = player(token);
        JsonObject info = d.has("user_info") && d.get("user_info").isJsonObject() ? d.getAsJsonObject("user_info") : d;
        for (String key : new String[]{"nickname", "sex", "avatar", "address", "birthday"}) {
            if (info.has(key)) {
                p.add(key, info.get(key));
            }
        }
        return server.ok(p);
    }

    private Set<String> praisers(String uuid) {
        Set<String> by = praises.get(uuid);
        if (by == null) {
            by = new LinkedHashSet<>();
            praises.put(uuid, by);
        }
        return by;
    }

    /** praise: the caller praises (or, praised already, un-praises) uuid; praise_message lists them. */
    private MockResponse praise(String token, JsonObject d, boolean toggle) {
        String me = token == null ? "guest" : str(player(token), "uuid");
        String uuid = str(d, "uuid").isEmpty() ? me : str(d, "uuid");
        Set<String> by = praisers(uuid);
        if (toggle && !by.remove(me)) {
            by.add(me);
        }
        JsonObject o = new JsonObject();
        o.addProperty("praisecount", by.size());
        o.addProperty("is_praised", by.contains(me));
        JsonArray list = new JsonArray();
        for (String who : by) {
            list.add(playerByUuid(who));
        }
        o.add("list", list);
        return server.ok(o);
    }

    // ---- battle rooms (/v1/pk) ----

    private MockResponse battleRoom(JsonObject d) {
        String name = String.format("%04d", ids.incrementAndGet() % 10000);
        List<String> members = new ArrayList<>();
        members.add(str(d, "uuid"));
        battleRooms.put(name, members);
        JsonObject o = new JsonObject();
        o.addProperty("room_name", name);
        o.addProperty("gameid", num(d, "gameid", 0));
        return server.ok(o);
    }

    /** p1 is the room's host, p2 the other member, or a computer opponent when none has joined. */
    private MockResponse battleJoin(JsonObject d) {
        String name = str(d, "room_name");
        List<String> members = battleRooms.get(name);
        if (members == null) {
            return server.fail(404, "no such room");
        }
        String uuid = str(d, "uuid");
        if (!members.contains(uuid)) {
            members.add(uuid);
        }
        JsonObject o = new JsonObject();
        o.add("p1", playerByUuid(members.get(0)));
        o.add("p2", members.size() > 1 ? playerByUuid(members.get(1)) : robotFor(name));
        o.addProperty("room_id", "battle-" + name);
        return server.ok(o);
    }

    // ---- PK race rooms (/v1/pkroom) ----

    private static final class PkRoom {
        final String id;
        final int gameId;
        final long start = System.currentTimeMillis();
        final int seconds;
        final int maxPlayers;
        final Map<String, Integer> scores = new LinkedHashMap<>();
        final Set<String> claimed = new LinkedHashSet<>();

        PkRoom(String id, int gameId, int seconds, int maxPlayers) {
            this.id = id;
            this.gameId = gameId;
            this.seconds = seconds;
            this.maxPlayers = maxPlayers;
        }

        boolean running() {
            return System.currentTimeMillis() - start < seconds * 1000L;
        }

        int secondsLeft() {
            return (int) Math.max(0, (start + seconds * 1000L - System.currentTimeMillis()) / 1000);
        }

        List<String> ranking() {
            List<String> order = new ArrayList<>(scores.keySet());
            order.sort((a, b) -> scores.get(b) - scores.get(a));
            return order;
        }

        /** The coins a rank earns: 100 for the first, halved per rank, at least 10. */
        static int reward(int rank) {
            return Math.max(10, 100 >> Math.min(rank - 1, 30));
        }
    }

    /** Ends races whose time is up; a test may call it to end a race early. */
    public synchronized void endPkRaces() {
        for (int i = 0; i < pkRooms.size(); i++) {
            PkRoom room = pkRooms.get(i);
            if (room.running()) {
                PkRoom ended = new PkRoom(room.id, room.gameId, 0, room.maxPlayers);
                ended.scores.putAll(room.scores);
                ended.claimed.addAll(room.claimed);
                pkRooms.set(i, ended);
            }
        }
    }

    private PkRoom latestRoom(String account, int gameId) {
        for (int i = pkRooms.size() - 1; i >= 0; i--) {
            PkRoom room = pkRooms.get(i);
            if (room.gameId == gameId && room.scores.containsKey(account)) {
                return room;
            }
        }
        return null;
    }

    private int racesOf(String account, int gameId) {
        int n = 0;
        for (PkRoom room : pkRooms) {
            if (room.gameId == gameId && room.scores.containsKey(account)) {
                n++;
            }
        }
        return n;
    }

    /** 0 may match, 1 racing, 2 ended with the reward to claim, 4 no more races today. */
    private int roomStatus(String account, int gameId) {
        PkRoom room = latestRoom(account, gameId);
        JsonObject rule = pkRules.get(gameId);
        if (room != null && room.running()) {
            return 1;
        }
        if (room != null && !room.claimed.contains(account)) {
            return 2;
        }
        return rule != null && racesOf(account, gameId) >= num(rule, "max_times", 1) ? 4 : 0;
    }

    /** Joins the running race of the game that has room, or opens one; data is the room id. */
    private MockResponse pkStart(String account, int gameId) {
        JsonObject rule = pkRules.get(gameId);
        if (rule == null) {
            return server.fail(404, "not a PK game");
        }
        if (roomStatus(account, gameId) == 4) {
            return server.fail(403, "no races left");
        }
        PkRoom room = latestRoom(account, gameId);
        if (room == null || !room.running()) {
            room = null;
            for (PkRoom open : pkRooms) {
                if (open.gameId == gameId && open.running() && open.scores.size() < open.maxPlayers) {
                    room = open;
                }
            }
            if (room == null) {
                room = new PkRoom("pk-" + ids.incrementAndGet(), gameId, num(rule, "max_during", 300),
                        num(rule, "max_player_num", 10));
                pkRooms.add(room);
            }
            room.scores.put(account, 0);
        }
        return server.ok(new JsonPrimitive(room.id));
    }

    private PkRoom roomById(String id) {
        for (PkRoom room : pkRooms) {
            if (room.id.equals(id)) {
                return room;
            }
        }
        return null;
    }

    /** Keeps the player's best score while the race runs. */
    private MockResponse pkUpdate(String account, JsonObject d) {
        PkRoom room = roomById(str(d, "room_id"));
        if (room == null || !room.scores.containsKey(account)) {
            return server.fail(404, "not in this room");
        }
        if (!room.running()) {
            return server.fail(410, "race over");
        }
        room.scores.put(account, Math.max(room.scores.get(account), num(d, "score", 0)));
        JsonObject o = new JsonObject();
        o.addProperty("rank", room.ranking().indexOf(account) + 1);
        o.addProperty("score", room.scores.get(account));
        return server.ok(o);
    }

    /** One PKBean per PK game, for the caller. */
    private MockResponse pkStatus(String account) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : pkRules.entrySet()) {
            JsonObject bean = e.getValue().deepCopy();
            int gameId = e.getKey();
            PkRoom room = latestRoom(account, gameId);
            bean.addProperty("gameid", gameId);
            bean.addProperty("times", racesOf(account, gameId));
            bean.addProperty("room_status", roomStatus(account, gameId));
            bean.addProperty("room_id", room == null ? "" : room.id);
            bean.addProperty("sec", room == null ? 0 : room.secondsLeft());
            bean.addProperty("rank", room == null ? 0 : room.ranking().indexOf(account) + 1);
            bean.addProperty("score", room == null ? 0 : room.scores.get(account));
            JsonArray detail = new JsonArray();
            if (room != null) {
                List<String> ranking = room.ranking();
                for (int i = 0; i < ranking.size(); i++) {
                    JsonObject p = player(ranking.get(i));
                    JsonObject row = new JsonObject();
                    row.addProperty("openid", ranking.get(i).equals(account) ? account : str(p, "uuid"));
                    row.addProperty("nickname", str(p, "nickname"));
                    row.addProperty("avatar", str(p, "avatar"));
                    row.addProperty("rank", i + 1);
                    row.addProperty("score", room.scores.get(ranking.get(i)));
                    detail.add(row);
                }
            }
            bean.add("detail", detail);
            list.add(bean);
        }
        return server.ok(list);
    }

    /** The caller's rank, score and room in the game's latest race, with each rank's reward. */
    private MockResponse pkGameStatus(String account, int gameId) {
        if (!pkRules.containsKey(gameId)) {
            return server.fail(404, "not a PK game");
        }
        PkRoom room = latestRoom(account, gameId);
        JsonObject o = new JsonObject();
        o.addProperty("gameid", gameId);
        o.addProperty("room_status", roomStatus(account, gameId));
        o.addProperty("room_id", room == null ? "" : room.id);
        o.addProperty("rank", room == null ? 0 : room.ranking().indexOf(account) + 1);
        o.addProperty("score", room == null ? 0 : room.scores.get(account));
        JsonArray detail = new JsonArray();
        if (room != null) {
            List<String> ranking = room.ranking();
            for (int i = 0; i < ranking.size(); i++) {
                JsonObject row = new JsonObject();
                row.addProperty("coin_num", PkRoom.reward(i + 1));
                row.addProperty("avatar", str(player(ranking.get(i)), "avatar"));
                detail.add(row);
            }
        }
        o.add("room_detail", detail);
        return server.ok(o);
    }

    /** The reward claim: signed; once per ended race; data sealed {addcoin, total_coin}. */
    private MockResponse pkSubmit(String account, JsonObject d) {
        if (!StandInServer.signOk(d)) {
            return server.fail(4001, "sign error");
        }
        PkRoom room = roomById(str(d, "room_id"));
        if (room == null || !room.scores.containsKey(account)) {
            return server.fail(404, "not in this room");
        }
        if (room.running() || room.claimed.contains(account)) {
            return server.fail(409, room.running() ? "race not over" : "already claimed");
        }
        room.claimed.add(account);
        int add = PkRoom.reward(room.ranking().indexOf(account) + 1);
        int total = server.addCoins(account, add);
        JsonObject o = new JsonObject();
        o.addProperty("addcoin", String.valueOf(add));
        o.addProperty("total_coin", String.valueOf(total));
        return server.okSealed("YOUR_AES_KEY", o);
    }
}
