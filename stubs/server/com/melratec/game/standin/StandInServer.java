// Stand-in of the game server: a plain local replacement, not the real service.
package com.melratec.game.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The stand-in of the game server, for tests and the start command: one MockWebServer on
 * 127.0.0.1 whose dispatcher computes every reply from the request and from what it holds (the
 * game catalogue, players, PK rooms, coin accounts, login codes and tokens, served files).
 *
 * <pre>
 * StandInServer server = StandInServer.start();   // before the app's classes load
 * server.serveFile("/games/2001.zip", zipBytes);   // Range requests get 206
 * server.games.addGame(2001, "My game", 1, 2, 1, server.url("/games/2001.zip"), md5);
 * server.games.setAppVersion("2.3.0", 230, server.url("/apk/new.apk"), apkMd5, "What's new");
 * ... run the app ...
 * RecordedRequest home = server.awaitRequest("/v1/games/home", 5000);
 * String code = server.login.lastCode("13800000000");
 * server.close();
 * </pre>
 *
 * The app reads its one host setting, the system property "melratec.server", into
 * app.sdk.ServerHosts.baseUrl when that class initializes. start() sets the property and, where
 * ServerHosts is reachable from this class's loader, the field too. Under Robolectric the app's
 * classes load in the sandbox's class loader, which is also the one that loads this class when a
 * test refers to it; yet a value read into a static final (GameAPI.baseUrl, ApiUrls.baseUrl) is
 * kept from its first read. So start the server BEFORE the app's classes load (in the test's
 * static initializer or @BeforeClass), and keep one server for the whole JVM run where possible.
 */
public final class StandInServer implements Closeable {

    /** The placeholder secrets the code signs its requests with (sorted params, "|", secret). */
    public static final String[] SIGN_SECRETS = {"YOUR_SIGN_KEY", "YOUR_APP_SECRET", "SIGN_SECRET_PLACEHOLDER"};

    private final MockWebServer web = new MockWebServer();
    private final List<RecordedRequest> recorded = Collections.synchronizedList(new ArrayList<RecordedRequest>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, int[]> coins = new ConcurrentHashMap<>();
    private final Map<String, String> moved = new ConcurrentHashMap<>();
    private final Map<String, Integer> busy = new ConcurrentHashMap<>();
    /** Bytes per second a served file's body goes out at (0: at once), so a download can be paused midway. */
    public volatile int fileBytesPerSecond;

    /** The game catalogue, players, PK and friend rooms, and the /v1 game endpoints. */
    public final GameApis games = new GameApis(this);
    /** Coins, tasks, treasure boxes, withdrawal: /v1/gamescoin, /v1/coins, /v1/tasks, /1/, /2/, /5/. */
    public final WalletApis wallet = new WalletApis(this);
    /** The login SDK's /6/cgi (and /4/cgi) endpoints. */
    public final LoginApis login = new LoginApis(this);
    /** Stats, crash, feedback and ad-report posts, and the ad server's /b/ requests. */
    public final ReportApis reports = new ReportApis(this);
    /** The websocket room protocol of GameRoomMessenger (path /ws). */
    public final RoomSocket rooms = new RoomSocket(this);

    private static StandInServer shared;

    private StandInServer() {
    }

    /**
     * The one server of a test run, started on first use and left running: the app keeps some
     * hosts it has read once, so every test class of the run talks to this one.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    /** Starts on 127.0.0.1 on a free port and points the app's host setting at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return server.dispatch(request);
            }
        });
        server.web.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = server.baseUrl();
        System.setProperty("melratec.server", base);
        try {
            Class<?> hosts = Class.forName("app.sdk.ServerHosts", false, StandInServer.class.getClassLoader());
            Field field = hosts.getField("baseUrl");
            field.set(null, base);
        } catch (Throwable notLoaded) {
            // The property alone is read when ServerHosts loads.
        }
        server.games.addDefaultCatalogue();
        server.wallet.addDefaultTasks();
        return server;
    }

    /** "http://127.0.0.1:port", without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + web.getPort();
    }

    public String url(String path) {
        return baseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    @Override
    public void close() throws IOException {
        rooms.closeAll();
        web.shutdown();
    }

    /** Serves bytes at a path (GET, with Range support) until replaced. */
    public void serveFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** Answers GET path with 302 and a Location of another path (a moved download). */
    public void redirect(String path, String toPath) {
        moved.put(path, toPath);
    }

    /** Answers the next request to path with 503 and this Retry-After (seconds), once. */
    public void unavailableOnce(String path, int retryAfterSeconds) {
        busy.put(path, retryAfterSeconds);
    }

    public byte[] servedFile(String path) {
        return files.get(path);
    }

    /** The requests recorded for a path (no query), oldest first; they are removed from the record. */
    public List<RecordedRequest> takeRequests(String path) {
        List<RecordedRequest> taken = new ArrayList<>();
        synchronized (recorded) {
            Iterator<RecordedRequest> it = recorded.iterator();
            while (it.hasNext()) {
                RecordedRequest r = it.next();
                if (path.equals(pathOf(r))) {
                    taken.add(r);
                    it.remove();
                }
            }
        }
        return taken;
    }

    /**
     * Waits up to timeoutMillis for a request to the path (no query) and takes it from the record;
     * null when none came.
     */
    public RecordedRequest awaitRequest(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (recorded) {
            while (true) {
                for (Iterator<RecordedRequest> it = recorded.iterator(); it.hasNext(); ) {
                    RecordedRequest r = it.next();
                    if (path.equals(pathOf(r))) {
                        it.remove();
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                recorded.wait(left);
            }
        }
    }

    /** Every request recorded so far, oldest first (kept). */
    public List<RecordedRequest> requests() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    /** The coins an account (access token, app or device token) holds. */
    public int coinsOf(String account) {
        int[] c = coins.get(account);
        return c == null ? 0 : c[0];
    }

    public void setCoins(String account, int total) {
        account(account)[0] = total;
    }

    /** Adds coins to an account, and to its count for today; returns the new total. */
    int addCoins(String account, int add) {
        int[] c = account(account);
        synchronized (c) {
            c[0] += add;
            c[1] += add;
            return c[0];
        }
    }

    int todayCoins(String account) {
        return account(account)[1];
    }

    private int[] account(String account) {
        int[] c = coins.get(account);
        if (c == null) {
            coins.putIfAbsent(account, new int[2]);
            c = coins.get(account);
        }
        return c;
    }

    // ---- dispatch ----

    private MockResponse dispatch(RecordedRequest request) {
        synchronized (recorded) {
            recorded.add(request);
            recorded.notifyAll();
        }
        String path = pathOf(request);
        try {
            if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                return rooms.upgrade(request);
            }
            MockResponse movedOrBusy = movedOrBusy(path);
            if (movedOrBusy != null) {
                return movedOrBusy;
            }
            if (files.containsKey(path) || "PUT".equals(request.getMethod())) {
                return serve(request, path);
            }
            MockResponse reply = null;
            if (path.startsWith("/v1/coins/") || path.startsWith("/v1/tasks/") || path.startsWith("/v1/signs/")
                    || path.equals("/v1/gamescoin/add") || path.matches("/[125]/api/.*")) {
                reply = wallet.handle(path, request);
            } else if (path.startsWith("/v1/")) {
                reply = games.handle(path, request);
            } else if (path.matches("/[46]/cgi/.*")) {
                reply = login.handle(path, request);
            } else {
                reply = reports.handle(path, request);
            }
            return reply != null ? reply : notFound(path);
        } catch (RuntimeException e) {
            return dated(new MockResponse().setResponseCode(500).setBody(String.valueOf(e)));
        }
    }

    private MockResponse serve(RecordedRequest request, String path) {
        if ("PUT".equals(request.getMethod())) {
            files.put(path, request.getBody().clone().readByteArray());
            return dated(new MockResponse().setResponseCode(200));
        }
        byte[] bytes = files.get(path);
        String range = request.getHeader("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        MockResponse reply = new MockResponse().addHeader("Accept-Ranges", "bytes")
                .addHeader("ETag", "\"" + md5Hex(bytes) + "\"")
                .addHeader("Content-Type", contentType(path));
        if ("HEAD".equals(request.getMethod())) {
            return dated(reply.setResponseCode(200).setHeader("Content-Length", bytes.length));
        }
        if (m != null && m.matches()) {
            long start = Long.parseLong(m.group(1));
            long end = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(m.group(2)), bytes.length - 1);
            if (start >= bytes.length) {
                return dated(new MockResponse().setResponseCode(416)
                        .addHeader("Content-Range", "bytes */" + bytes.length));
            }
            Buffer part = new Buffer().write(bytes, (int) start, (int) (end - start + 1));
            return dated(reply.setResponseCode(206)
                    .addHeader("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length).setBody(part));
        }
        if (fileBytesPerSecond > 0) {
            reply.throttleBody(fileBytesPerSecond / 10, 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return dated(reply.setResponseCode(200).setBody(new Buffer().write(bytes)));
    }

    private MockResponse movedOrBusy(String path) {
        Integer retryAfter = busy.remove(path);
        if (retryAfter != null) {
            return dated(new MockResponse().setResponseCode(503).addHeader("Retry-After", retryAfter));
        }
        String to = moved.get(path);
        return to == null ? null : dated(new MockResponse().setResponseCode(302).addHeader("Location", to));
    }

    private static String contentType(String path) {
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (path.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    // ---- replies ----

    /** The app's usual envelope: status 100 is success; data as given. */
    MockResponse ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 100);
        o.addProperty("msg", "ok");
        o.addProperty("timestamp", System.currentTimeMillis() / 1000);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return json(o);
    }

    MockResponse fail(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.addProperty("timestamp", System.currentTimeMillis() / 1000);
        o.add("data", JsonNull.INSTANCE);
        return json(o);
    }

    /** Replies {"code":0,"msg":"ok", ...fields} (the /1/, /2/, /5/ and upload shape). */
    MockResponse code0(JsonObject fields) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        if (fields != null) {
            for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return json(o);
    }

    MockResponse json(JsonElement body) {
        return dated(new MockResponse().addHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString()));
    }

    MockResponse text(String body) {
        return dated(new MockResponse().addHeader("Content-Type", "text/plain; charset=utf-8").setBody(body));
    }

    private MockResponse notFound(String path) {
        return dated(new MockResponse().setResponseCode(404).setBody("no stand-in answer for " + path));
    }

    /** Every reply carries a Date header: the code reads the server time from it. */
    private static MockResponse dated(MockResponse r) {
        return r.addHeader("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
    }

    // ---- request bodies ----

    static String pathOf(RecordedRequest r) {
        return r.getRequestUrl() == null ? r.getPath() : r.getRequestUrl().encodedPath();
    }

    static String bodyText(RecordedRequest r) {
        return r.getBody().clone().readUtf8();
    }

    /**
     * The JSON body. A body that is not strict JSON (one of the coin posts puts an encoded value
     * unquoted) gives the "key":"value" and "key":number pairs that can be read.
     */
    static JsonObject jsonBody(RecordedRequest r) {
        String text = bodyText(r);
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            JsonElement e = new JsonParser().parse(reader);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException notJson) {
            // read the pairs below
        }
        JsonObject o = new JsonObject();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)").matcher(text);
        while (m.find()) {
            o.addProperty(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        }
        return o;
    }

    /** The body's "data" object, or the body itself when it has none. */
    static JsonObject data(RecordedRequest r) {
        JsonObject body = jsonBody(r);
        JsonElement d = body.get("data");
        return d != null && d.isJsonObject() ? d.getAsJsonObject() : body;
    }

    /** An application/x-www-form-urlencoded body (or query) as a map. */
    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(k, v);
            } catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key, int def) {
        try {
            String s = str(o, key);
            return s.isEmpty() ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The account a request speaks for: its access, app or device token, or x-player-token. */
    static String accountOf(JsonObject data, RecordedRequest r) {
        for (String key : new String[]{"access_token", "app_token", "device_token", "token"}) {
            String v = str(data, key);
            if (!v.isEmpty()) {
                return v;
            }
        }
        String header = r.getHeader("x-player-token");
        return header == null || header.isEmpty() ? "guest" : header;
    }

    // ---- signs and sealed replies, as the code makes and reads them ----

    /**
     * True when data's "sign" is the MD5 of its other fields sorted by name ("k=v&...", arrays as
     * "[a, b]") plus "|" and one of the code's placeholder secrets.
     */
    static boolean signOk(JsonObject data) {
        String sign = str(data, "sign");
        if (sign.isEmpty()) {
            return false;
        }
        List<String> keys = new ArrayList<>(data.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            JsonElement v = data.get(k);
            String value;
            if (v.isJsonArray()) {
                List<String> items = new ArrayList<>();
                for (JsonElement item : v.getAsJsonArray()) {
                    items.add(item.getAsString());
                }
                value = items.toString();
            } else {
                value = v.isJsonNull() ? "null" : v.getAsString();
            }
            sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(value);
        }
        for (String secret : SIGN_SECRETS) {
            if (md5Hex((sb + "|" + secret).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(sign)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value sealed with the code's own codec (AesBase64Codec.encrypt with the given
     * placeholder key), called by reflection so this server builds while that class does not;
     * null when the codec is not on the class path.
     */
    static String seal(String placeholderKey, String plain) {
        try {
            Class<?> codec = Class.forName("com.syrevan.com.zenvovik.logic.login.crypto.AesBase64Codec",
                    true, StandInServer.class.getClassLoader());
            Method encrypt = codec.getMethod("encrypt", String.class, String.class);
            return (String) encrypt.invoke(null, placeholderKey, plain);
        } catch (Throwable e) {
            return null;
        }
    }

    /** ok(sealed data), or status 500 when the codec is missing. */
    MockResponse okSealed(String placeholderKey, JsonElement data) {
        String sealed = seal(placeholderKey, data.toString());
        return sealed == null ? fail(500, "codec not built") : ok(new JsonPrimitive(sealed));
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes == null ? new byte[0] : bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

}
