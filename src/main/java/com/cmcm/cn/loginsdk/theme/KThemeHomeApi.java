package com.cmcm.cn.loginsdk.theme;

import android.support.annotation.Keep;

import com.google.gson.m;
import com.melratec.game.core.net.model.ApiResponse;

import g.b_2;
import g.c.a_2;
import g.c.c_2;
import g.c.e_2;
import g.c.f_2;
import g.c.k;
import g.c.o;
import g.c.t;
import g.c.x;

import okhttp3.RequestBody;

/**
 * Keep stops shrinking from removing or renaming these methods, which are resolved by reflection
 * when the service is created.
 */
@Keep
public interface KThemeHomeApi {
    @f_2(a = "/open/users/user")
    @k(a = "cache_holder:36000")
    b_2<ApiResponse<m>> getUserInfo(@t(a = "token") String token);

    @k(a = "Content-Type: application/json")
    @o(a = "/v1/signs/info")
    b_2<m> newrequestUserSignInfo(@a_2 RequestBody body);

    /**
     * Methods with a url argument have no fixed path. Callers pass the full endpoint.
     */
    @o
    b_2<m> requestMe(@x String url, @a_2 RequestBody body);

    @o
    b_2<m> requestNewestLogin(@x String url, @a_2 RequestBody body);

    /**
     * The app_token and device_token names match the keys ThemeRequest puts in request bodies.
     */
    @e_2
    @o
    b_2<m> requestSign(@x String url, @t(a = "xaid") String xaid, @t(a = "ts") String ts, @t(a = "appv") String appVersion, @t(a = "apkchannel") String apkChannel, @c_2(a = "app_token") String appToken, @c_2(a = "device_token") String deviceToken);

    @o
    b_2<m> requestSignTaskList(@x String url);

    @o
    b_2<m> requestSync(@x String url, @a_2 RequestBody body);

    @o
    b_2<m> requestTaskList(@x String url, @a_2 RequestBody body);

    @k(a = "Content-Type: application/json")
    @o(a = "/v1/signs/sign")
    b_2<m> requestUserSignInfo(@a_2 RequestBody body);
}
