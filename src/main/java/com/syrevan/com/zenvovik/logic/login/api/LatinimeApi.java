package com.syrevan.com.zenvovik.logic.login.api;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import com.melratec.game.core.net.model.ApiResponse;

import g.b_2;
import g.c.a_2;
import g.c.c_2;
import g.c.d_2;
import g.c.e_2;
import g.c.f_2;
import g.c.o;
import g.c.t;

import java.util.Map;

import okhttp3.RequestBody;

@Keep
public interface LatinimeApi {

    /**
     * getToken and refreshToken send a params map to the same token path with the same
     * annotations. Only the map contents tell them apart.
     */
    @e_2
    @o(a = "/oauth2/v4/token")
    b_2<JsonObject> getToken(@d_2(a = true) Map<String, String> params);

    @e_2
    @o(a = "/oauth2/v4/token")
    b_2<JsonObject> refreshToken(@d_2(a = true) Map<String, String> params);

    @o(a = "/user/login")
    b_2<JsonObject> login(@a_2 RequestBody params);

    @o(a = "/user/logout")
    b_2<JsonObject> logOut(@a_2 RequestBody params);

    @o(a = "/user/logout")
    b_2<JsonObject> refreshUserInfo(@a_2 RequestBody params);

    @o(a = "/sync")
    b_2<JsonObject> sync(@a_2 RequestBody body);

    @o(a = "/user/changeSid")
    b_2<JsonObject> changeSid(@a_2 RequestBody body);

    /**
     * The key argument is sent under the name "oslang", not "key".
     */
    @e_2
    @o(a = "/langDetect/detect")
    b_2<ApiResponse<String>> langDetectRequest(@t(a = "mcc") String mcc,
                                               @t(a = "oslang") String key,
                                               @t(a = "lang") String lang,
                                               @c_2(a = "text", b = true) String text);

    /**
     * The access token is sent under the name access_token.
     */
    @f_2(a = "/oauth2/v3/userinfo")
    b_2<JsonObject> getGoogleAccountInfo(@t(a = "access_token") String accessToken);
}
