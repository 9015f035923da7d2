// Stand-in of the game server: the login SDK's account endpoints (/6/cgi, /4/cgi). A plain local
// replacement of the sign-in service, not the real one.
package com.melratec.game.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.melratec.game.standin.StandInServer.form;

/**
 * Accounts by phone, third-party token or device id. send_code issues a 6-digit code it
 * remembers (lastCode gives it to tests); code_login checks it; device_register and device_login
 * give an sso_token; access_token turns an sso_token into an access token; logout ends it. A
 * code login for a number not seen before binds it to the account signed in with a third-party
 * login under the same client session (header "sid"), as binding a phone to a WeChat account.
 * Replies use the SDK's shape: {"ret":1,"data":{...}}, ret 1 being success; data.login_type is
 * the SDK's request type (10 third-party login, 11 bind, 13 code login). A request whose "sid"
 * header is set must carry "sig" = HMAC-SHA1(sid, "YOUR_SIGN_KEY") in URL-safe Base64, as the SDK
 * signs it.
 */
public final class LoginApis {

    private static final int WECHAT = 13;
    private static final int PHONE = 98;

    private final StandInServer server;
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> ssoTokens = new LinkedHashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    /** The account signed in with a third-party login under each client session (header sid). */
    private final Map<String, Account> sessions = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Random random = new Random();

    LoginApis(StandInServer server) {
        this.server = server;
    }

    private static final class Account {
        final String openId;
        final String sid;
        String mobile = "";
        String nickname;
        final Set<Integer> binds = new LinkedHashSet<>();
        String accessToken;

        Account(String openId, String sid) {
            this.openId = openId;
            this.sid = sid;
            this.nickname = "User " + openId.substring(openId.length() - 4);
        }
    }

    /** The last code sent to a phone number (with or without its "86" prefix), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phoneKey(phone));
    }

    private static String phoneKey(String phone) {
        return phone != null && phone.startsWith("86") && phone.length() > 11 ? phone.substring(2) : phone;
    }

    synchronized MockResponse handle(String path, RecordedRequest r) {
        String sid = r.getHeader("sid");
        if (sid != null && !sid.isEmpty() && !sid.equals("null") && !sign(sid).equals(r.getHeader("sig"))) {
            return reply(-401, "bad sig", null).setResponseCode(401);
        }
        Map<String, String> p = form(StandInServer.bodyText(r));
        p.putAll(form(r.getRequestUrl().encodedQuery()));
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "send_code": {
                String phone = phoneKey(p.get("name"));
                if (phone == null || phone.isEmpty()) {
                    return reply(12001, "no phone", null);
                }
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return reply(1, "ok", new JsonObject());
            }
            case "code_login": {
                String phone = phoneKey(p.get("name"));
                String code = codes.get(phone);
                if (code == null || !code.equals(p.get("code"))) {
                    return reply(12004, "wrong code", null);
                }
                codes.remove(phone);
                // A new number is bound to the account of the client's third-party session.
                Account current = sid == null ? null : sessions.get(sid);
                if (!accounts.containsKey("phone:" + phone) && current != null && current.mobile.isEmpty()) {
                    accounts.put("phone:" + phone, current);
                }
                Account a = account("phone:" + phone);
                a.mobile = "86" + phone;
                a.binds.add(PHONE);
                return login(a, "13");
            }
            case "third_login": {
                String token = p.get("token");
                if (token == null || token.isEmpty()) {
                    return reply(12002, "no token", null);
                }
                Account a = account("plat" + p.get("plat") + ":" + token);
                a.binds.add(parse(p.get("plat"), WECHAT));
                if (sid != null) {
                    sessions.put(sid, a);
                }
                return login(a, "10");
            }
            case "third_bind": {
                Account a = ssoTokens.get(p.get("sso_token"));
                if (a == null) {
                    return reply(12003, "not logged in", null);
                }
                a.binds.add(parse(p.get("plat"), WECHAT));
                return login(a, "11");
            }
            case "device_register": {
                String did = p.get("did");
                if (did == null || did.isEmpty()) {
                    return reply(12005, "no device id", null);
                }
                devices.put(did, p.get("key"));
                return login(account("device:" + did), p.get("type"));
            }
            case "device_login": {
                String did = p.get("did");
                if (!devices.containsKey(did)) {
                    return reply(12006, "device not registered", null);
                }
                return login(account("device:" + did), p.get("type"));
            }
            case "access_token": {
                Account a = ssoTokens.get(p.get("token"));
                if (a == null) {
                    return reply(12003, "unknown sso_token", new JsonObject()).setResponseCode(403);
                }
                JsonObject d = new JsonObject();
                d.addProperty("access_token", accessToken(a));
                return reply(1, "ok", d);
            }
            case "logout": {
                Account a = ssoTokens.remove(p.get("sso_token"));
                if (a != null) {
                    a.accessToken = null;
                    sessions.values().removeIf(v -> v == a);
                }
                return reply(a == null ? 12003 : 1, a == null ? "unknown sso_token" : "ok", new JsonObject());
            }
            default:
                return null;
        }
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private Account account(String key) {
        Account a = accounts.get(key);
        if (a == null) {
            int n = ids.incrementAndGet();
            a = new Account("open" + n, "sid" + n);
            accounts.put(key, a);
        }
        return a;
    }

    private String accessToken(Account a) {
        if (a.accessToken == null) {
            a.accessToken = "at-" + a.openId + "-" + ids.incrementAndGet();
        }
        return a.accessToken;
    }

    /** A new sso_token for the account, with the user the SDK reads from data.extra.user_info. */
    private MockResponse login(Account a, String loginType) {
        String sso = "sso-" + a.openId + "-" + ids.incrementAndGet();
        ssoTokens.put(sso, a);
        JsonObject user = new JsonObject();
        user.addProperty("access_token", accessToken(a));
        user.addProperty("open_id", a.openId);
        user.addProperty("nickname", a.nickname);
        user.addProperty("avatar", server.url("/img/player/" + a.openId + ".png"));
        user.addProperty("gender", "0");
        user.addProperty("location", "");
        user.addProperty("mobile", a.mobile);
        server.serveFile("/img/player/" + a.openId + ".png", ReportApis.png(0x8BC34A, 64, 64));
        JsonArray binds = new JsonArray();
        for (int b : a.binds) {
            binds.add(b);
        }
        JsonObject extra = new JsonObject();
        extra.add("user_info", user);
        extra.add("bind_list", binds);
        JsonObject d = new JsonObject();
        d.addProperty("login_type", loginType == null ? "" : loginType);
        d.addProperty("sso_token", sso);
        d.addProperty("sid", a.sid);
        d.add("extra", extra);
        return reply(1, "ok", d);
    }

    private MockResponse reply(int ret, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return server.json(o);
    }

    /** HMAC-SHA1 of the sid with the SDK's placeholder key, URL-safe Base64 without padding. */
    private static String sign(String sid) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("YOUR_SIGN_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sig = mac.doFinal(sid.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(sig);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
