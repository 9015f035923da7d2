// Stand-in of the game server: coins, tasks and withdrawal (/v1/gamescoin, /v1/coins, /v1/tasks,
// /v1/signs, /1/api, /2/api, /5/api). A plain local replacement, not the real service; it pays
// nothing out.
package com.melratec.game.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.melratec.game.standin.StandInServer.accountOf;
import static com.melratec.game.standin.StandInServer.data;
import static com.melratec.game.standin.StandInServer.jsonBody;
import static com.melratec.game.standin.StandInServer.num;
import static com.melratec.game.standin.StandInServer.str;

/**
 * Coin accounts are kept by StandInServer per token. Signed posts are checked as the code signs
 * them; the replies the code decrypts are sealed with the code's own codec and placeholder key
 * ("YOUR_DECRYPT_KEY" for score coins and tasks, "YOUR_RESPONSE_KEY" for treasure boxes).
 */
public final class WalletApis {

    /**
     * Score coins a game pays an account per day before the server answers 2005 (limit reached).
     * A score for a game the catalogue does not hold is refused with 404.
     */
    public volatile int scoreAwardsPerDay = 10;
    /** Treasure boxes an account may find per day. */
    public volatile int boxesPerDay = 10;
    /** Coins a task id pays (newer tasks, daily tasks, /5/ task_conf_id); others pay 50. */
    public final Map<String, Integer> taskCoins = new LinkedHashMap<>();
    /** The earn-coin task list of /2/api/task/list (id, title, desc, icon, link, button_title, ...). */
    public final JsonArray taskList = new JsonArray();

    private final StandInServer server;
    private final Map<String, Integer> counters = new LinkedHashMap<>();
    private final Set<String> done = new LinkedHashSet<>();
    private final Map<String, String> pendingAdds = new LinkedHashMap<>();
    private final Map<String, Integer> lastAdd = new LinkedHashMap<>();
    private final Map<String, Integer> unclaimedBoxes = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    WalletApis(StandInServer server) {
        this.server = server;
        taskCoins.put("92", 200);
        taskCoins.put("94", 100);
        taskCoins.put("95", 100);
        taskCoins.put("100", 50);
    }

    /** The default earn-coin task list (the lucky wheel, 29, and the knife game, 32) and their pages. */
    void addDefaultTasks() {
        taskList.add(task("29", "Lucky wheel", "Spin for coins", "/h5/bigwheel/v1/html/", 0xFFC107));
        taskList.add(task("32", "Knife game", "Throw knives for coins", "/h5/game/fly_knife/html/", 0x03A9F4));
        server.serveFile("/h5/bigwheel/v1/html/", "<html><body>Lucky wheel</body></html>".getBytes());
        server.serveFile("/h5/game/fly_knife/html/", "<html><body>Knife game</body></html>".getBytes());
    }

    private JsonObject task(String id, String title, String desc, String page, int color) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("title", title);
        t.addProperty("desc", desc);
        t.addProperty("icon", server.url("/img/task/" + id + ".png"));
        t.addProperty("link", server.url(page));
        t.addProperty("button_title", "Go");
        t.addProperty("residual_times", 10);
        t.addProperty("next_do_interval", 0);
        server.serveFile("/img/task/" + id + ".png", ReportApis.png(color, 64, 64));
        return t;
    }

    /** Counts one use of key today; returns the count including this one. */
    private int countToday(String key) {
        String k = LocalDate.now() + "|" + key;
        Integer n = counters.get(k);
        counters.put(k, n == null ? 1 : n + 1);
        return n == null ? 1 : n + 1;
    }

    private int coinsFor(String taskId) {
        Integer c = taskCoins.get(taskId);
        return c == null ? 50 : c;
    }

    synchronized MockResponse handle(String path, RecordedRequest r) {
        JsonObject d = data(r);
        String account = accountOf(d, r);
        switch (path) {
            case "/v1/gamescoin/add": return scoreCoins(account, d);
            case "/v1/coins/add": return boxAdd(account, d);
            case "/v1/coins/check": return boxCheck(account, d);
            case "/v1/tasks/done": return newerTaskDone(account, d);
            case "/v1/tasks/newtask_check": return newerTaskCheck(r, d);
            case "/v1/tasks/dayly_lister": return dailyTasks(account);
            case "/v1/tasks/report": return dailyTaskReport(account, d);
            case "/v1/signs/config": return signConfig();
            case "/v1/signs/info":
            case "/v1/signs/sign": return sign(account, path.endsWith("/sign"));
            case "/1/api/me": return me(account);
            case "/1/api/coin/sync":
            case "/1/api/newest_login": return server.code0(null);
            case "/1/api/yiyuan_qualify":
            case "/5/api/yiyuan_qualify": return yiyuanQualify(jsonBody(r), r);
            case "/2/api/task/list": {
                JsonObject o = new JsonObject();
                o.add("list", taskList);
                return server.code0(o);
            }
            case "/5/api/withdraw/entry": return withdrawEntry(accountOf(jsonBody(r), r));
            case "/5/api/withdraw/list": {
                JsonObject o = new JsonObject();
                o.add("list", new JsonArray());
                return server.code0(o);
            }
            case "/5/api/down_app/report/bt/":
            case "/2/api/down_app/report/qys/": return server.code0(null);
            case "/5/api/coin/apply_add": return applyAdd(accountOf(jsonBody(r), r));
            case "/5/api/coin/add": return confirmAdd(jsonBody(r));
            case "/5/api/tpm/extra_give": return extraGive(accountOf(jsonBody(r), r));
            case "/5/api/fly_knife/start": {
                JsonObject o = codeOk();
                o.addProperty("uuid", "knife-" + ids.incrementAndGet());
                return status1(o);
            }
            case "/5/api/fly_knife/add_coin": return knifeCoins(accountOf(jsonBody(r), r), jsonBody(r));
            default: return null;
        }
    }

    /** The envelope the coin-apply calls read (ApiCallback): status 1 is success. */
    private MockResponse status1(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", "ok");
        o.addProperty("timestamp", System.currentTimeMillis() / 1000);
        o.add("data", data);
        return server.json(o);
    }

    private static JsonObject codeOk() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        return o;
    }

    /** Coins for a single-game score: score/10 + 1, at most 100; limited per game per day (2005). */
    private MockResponse scoreCoins(String account, JsonObject d) {
        if (d.has("sign") && !StandInServer.signOk(d)) {
            return server.fail(4001, "sign error");
        }
        JsonObject score = d.has("score") ? d : findObjectWith(d, "score");
        String gameId = str(score, "gameid");
        if (!server.games.hasGame(num(score, "gameid", 0))) {
            return server.fail(404, "no such game");
        }
        if (countToday(account + "|score|" + gameId) > scoreAwardsPerDay) {
            return server.fail(2005, "daily coin limit reached");
        }
        int points = num(score, "score", 0);
        int coin = Math.min(100, points / 10 + 1);
        int total = server.addCoins(account, coin);
        lastAdd.put(account, coin);
        JsonObject o = new JsonObject();
        o.addProperty("coin", String.valueOf(coin));
        o.addProperty("totalcoin", String.valueOf(total));
        o.addProperty("gameId", gameId);
        o.addProperty("type", num(d, "type", 0));
        o.addProperty("status", 0);
        o.addProperty("can_double", 1);
        o.addProperty("unit", "coins");
        o.addProperty("next_score", (points / 10 + 1) * 10);
        o.addProperty("next_level", points / 10 + 1);
        o.addProperty("next_coin", String.valueOf(Math.min(100, coin + 1)));
        return server.okSealed("YOUR_DECRYPT_KEY", o);
    }

    private static JsonObject findObjectWith(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) {
                JsonObject inner = e.getValue().getAsJsonObject();
                if (inner.has(key)) {
                    return inner;
                }
            }
        }
        return o;
    }

    /**
     * A treasure box: each check that finds one (up to boxesPerDay a day, the newbie box once)
     * leaves it unclaimed; add claims them all, 10 coins a box plus 2 per video watched, doubled
     * when times is 1. An add with no unclaimed box (a box claimed twice) is refused with 2004.
     */
    private MockResponse boxAdd(String account, JsonObject d) {
        if (!StandInServer.signOk(d)) {
            return server.fail(4001, "sign error");
        }
        Integer boxes = unclaimedBoxes.remove(account);
        if (boxes == null || boxes == 0) {
            return server.fail(2004, "box already claimed");
        }
        int coin = 10 * boxes + 2 * (num(d, "jili_video", 0) + num(d, "adver_video", 0));
        if (num(d, "times", 0) == 1) {
            coin *= 2;
        }
        int total = server.addCoins(account, coin);
        JsonObject o = new JsonObject();
        o.addProperty("addcoin", String.valueOf(coin));
        o.addProperty("total_coin", String.valueOf(total));
        o.addProperty("remaincoin", String.valueOf(total));
        o.addProperty("isadd", true);
        return server.okSealed("YOUR_RESPONSE_KEY", o);
    }

    private MockResponse boxCheck(String account, JsonObject d) {
        if (!StandInServer.signOk(d)) {
            return server.fail(4001, "sign error");
        }
        boolean isadd;
        if (num(d, "is_newbie", 0) == 1) {
            if (!done.add(account + "|newbie_box")) {
                return server.fail(2003, "newbie box already given");
            }
            isadd = true;
        } else {
            isadd = countToday(account + "|box") <= boxesPerDay;
        }
        if (isadd) {
            Integer boxes = unclaimedBoxes.get(account);
            unclaimedBoxes.put(account, boxes == null ? 1 : boxes + 1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("remaincoin", String.valueOf(server.coinsOf(account)));
        o.addProperty("isadd", isadd);
        return server.okSealed("YOUR_RESPONSE_KEY", o);
    }

    /** A newer (one-time) task: pays its coins once per account. */
    private MockResponse newerTaskDone(String account, JsonObject d) {
        if (!StandInServer.signOk(d)) {
            return server.fail(4001, "sign error");
        }
        String task = str(d, "tasktype");
        if (!done.add(account + "|task|" + task)) {
            return server.fail(2002, "task already done");
        }
        int coin = coinsFor(task);
        int total = server.addCoins(account, coin);
        JsonObject o = new JsonObject();
        o.addProperty("addcoin", coin);
        o.addProperty("totalcoin", String.valueOf(total));
        return server.okSealed("YOUR_DECRYPT_KEY", o);
    }

    /** For each asked task id: done or not by this user (app or device token), and its coins. */
    private MockResponse newerTaskCheck(RecordedRequest r, JsonObject d) {
        if (!StandInServer.signOk(d)) {
            return server.fail(4001, "sign error");
        }
        String app = str(d, "app_token");
        String device = str(d, "device_token");
        JsonArray list = new JsonArray();
        JsonElement ids = d.get("taskids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                String task = id.getAsString();
                JsonObject t = new JsonObject();
                t.addProperty("taskid", task);
                t.addProperty("is_done", done.contains(app + "|task|" + task) || done.contains(device + "|task|" + task) ? 1 : 0);
                t.addProperty("coin", String.valueOf(coinsFor(task)));
                list.add(t);
            }
        }
        return server.okSealed("YOUR_DECRYPT_KEY", list);
    }

    /**
     * The daily tasks: play game (100, for the first catalogue game) and win a PK race (95), each a
     * level task (event_type 1) of three levels; a level done today has is_done 2.
     */
    private MockResponse dailyTasks(String account) {
        JsonArray list = new JsonArray();
        for (String task : new String[]{"100", "95"}) {
            JsonObject conf = new JsonObject();
            conf.addProperty("gameid", 1001);
            JsonArray levels = new JsonArray();
            boolean all = true;
            for (int level = 1; level <= 3; level++) {
                JsonObject l = new JsonObject();
                boolean isDone = done.contains(LocalDate.now() + "|" + account + "|daily|" + task + "|" + level);
                all &= isDone;
                l.addProperty("level", level);
                l.addProperty("score", level * 100);
                l.addProperty("coin", String.valueOf(coinsFor(task) * level));
                l.addProperty("is_done", isDone ? 2 : 0);
                levels.add(l);
            }
            conf.add("data", levels);
            JsonObject t = new JsonObject();
            t.addProperty("taskid", task);
            t.addProperty("coin", String.valueOf(coinsFor(task)));
            t.addProperty("is_done", all ? 2 : 0);
            t.addProperty("event_type", 1);
            t.add("taskconf", conf);
            list.add(t);
        }
        return server.ok(list);
    }

    /** A daily task level reached: pays that level's coins once a day. */
    private MockResponse dailyTaskReport(String account, JsonObject d) {
        if (!StandInServer.signOk(d)) {
            return server.fail(4001, "sign error");
        }
        String task = str(d, "taskid").isEmpty() ? str(d, "tasktype") : str(d, "taskid");
        int level = Math.max(1, num(d, "level", 1));
        if (!done.add(LocalDate.now() + "|" + account + "|daily|" + task + "|" + level)) {
            return server.fail(2002, "task already done today");
        }
        int coin = coinsFor(task) * level;
        JsonObject o = new JsonObject();
        o.addProperty("addcoin", coin);
        o.addProperty("totalcoin", server.addCoins(account, coin));
        return server.ok(o);
    }

    /** The seven days of a sign-in run and their coins: 10, 20, ... 70. */
    private MockResponse signConfig() {
        JsonArray days = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            JsonObject d = new JsonObject();
            d.addProperty("day", day);
            d.addProperty("coin", day * 10);
            days.add(d);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 100);
        o.addProperty("message", "ok");
        o.add("data", days);
        return server.json(o);
    }

    /**
     * The days signed in a row up to today and whether today is signed; signing pays the run's
     * next day (10 coins a day, at most 70) once a day, a second sign the same day is refused (2002).
     */
    private MockResponse sign(String account, boolean signNow) {
        String today = LocalDate.now() + "|" + account + "|sign";
        int status = 100;
        String reason = "";
        int add = 0;
        int days = 0;
        while (done.contains(LocalDate.now().minusDays(days + 1) + "|" + account + "|sign")) {
            days++;
        }
        if (signNow) {
            if (done.add(today)) {
                add = Math.min(7, days + 1) * 10;
                server.addCoins(account, add);
            } else {
                status = 2002;
                reason = "already signed today";
            }
        }
        boolean signed = done.contains(today);
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", status == 100 ? "ok" : "refused");
        o.addProperty("reason", reason);
        o.addProperty("day", days + (signed ? 1 : 0));
        o.addProperty("today", signed ? 1 : 0);
        o.addProperty("addcoin", add);
        o.addProperty("total_coin", server.coinsOf(account));
        return server.json(o);
    }

    private MockResponse me(String account) {
        JsonObject o = new JsonObject();
        o.addProperty("total_coin", String.valueOf(server.coinsOf(account)));
        o.addProperty("today_coin", String.valueOf(server.todayCoins(account)));
        o.addProperty("exchange_rate", "10000");
        return server.code0(o);
    }

    /** status 1 while the account (app or device token) has not yet made its 1-yuan withdrawal. */
    private MockResponse yiyuanQualify(JsonObject body, RecordedRequest r) {
        JsonObject o = new JsonObject();
        o.addProperty("status", done.contains(accountOf(body, r) + "|yiyuan") ? 0 : 1);
        return server.code0(o);
    }

    private MockResponse withdrawEntry(String account) {
        JsonObject o = new JsonObject();
        o.addProperty("total_coin", String.valueOf(server.coinsOf(account)));
        o.addProperty("exchange_rate", "10000");
        JsonArray conf = new JsonArray();
        // Each option's money is in fen: 1, 5 and 20 yuan.
        for (String money : new String[]{"100", "500", "2000"}) {
            JsonObject c = new JsonObject();
            c.addProperty("money", money);
            c.addProperty("discount", "1");
            conf.add(c);
        }
        o.add("withdraw_conf", conf);
        return server.code0(o);
    }

    /** Step one of a video reward: a uuid that step two (/5/api/coin/add) redeems once. */
    private MockResponse applyAdd(String account) {
        String uuid = "add-" + ids.incrementAndGet();
        pendingAdds.put(uuid, account);
        JsonObject o = codeOk();
        o.addProperty("uuid", uuid);
        return status1(o);
    }

    private MockResponse confirmAdd(JsonObject body) {
        String account = pendingAdds.remove(str(body, "uuid"));
        if (account == null) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 1);
            o.addProperty("msg", "unknown or used uuid");
            return status1(o);
        }
        int coin = coinsFor(str(body, "task_conf_id"));
        lastAdd.put(account, coin);
        JsonObject o = codeOk();
        o.addProperty("coin", String.valueOf(coin));
        o.addProperty("total_coin", String.valueOf(server.addCoins(account, coin)));
        return status1(o);
    }

    /** Doubles the account's last reward once. */
    private MockResponse extraGive(String account) {
        Integer last = lastAdd.remove(account);
        JsonObject o = codeOk();
        if (last == null) {
            o.addProperty("code", 1);
            o.addProperty("msg", "nothing to double");
        } else {
            server.addCoins(account, last);
        }
        o.addProperty("coin", String.valueOf(last == null ? 0 : last));
        return status1(o);
    }

    /** Knife game: one coin per 10 points, stages of 100 points. */
    private MockResponse knifeCoins(String account, JsonObject body) {
        int score = num(body, "score", 0);
        int coin = score / 10;
        server.addCoins(account, coin);
        JsonObject o = codeOk();
        o.addProperty("coin", coin);
        o.addProperty("stage", score / 100 + 1);
        o.addProperty("next_stage_score", (score / 100 + 1) * 100);
        o.addProperty("next_stage_coin", (score / 100 + 1) * 10);
        return server.ok(o);
    }
}
