/*
 * Retrofit service declaration for the account backend. Each method builds a Call that the caller
 * enqueues or executes, and the paths are resolved against the Retrofit instance's base URL.
 * Login, logout, sync and changeSid send a prebuilt RequestBody and return raw JsonObject replies,
 * which the response callbacks in this package parse.
 */
package com.syrevan.com.zenvovik.logic.login.api;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import com.melratec.game.core.net.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.Map;

import okhttp3.RequestBody;

@Keep
public interface LatinimeApi {

    /**
     * encoded = true sends the map's keys and values as given, so callers must URL-encode them
     * first. refreshToken posts to the same endpoint with its own parameters.
     */
    @FormUrlEncoded
    @POST(value = "/oauth2/v4/token")
    Call<JsonObject> getToken(@FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "/oauth2/v4/token")
    Call<JsonObject> refreshToken(@FieldMap(encoded = true) Map<String, String> params);

    @POST(value = "/user/login")
    Call<JsonObject> login(@Body RequestBody params);

    @POST(value = "/user/logout")
    Call<JsonObject> logOut(@Body RequestBody params);

    @POST(value = "/user/logout")
    Call<JsonObject> refreshUserInfo(@Body RequestBody params);

    @POST(value = "/sync")
    Call<JsonObject> sync(@Body RequestBody body);

    @POST(value = "/user/changeSid")
    Call<JsonObject> changeSid(@Body RequestBody body);

    /**
     * The text field is marked encoded, so it must arrive already URL-encoded, while Retrofit
     * encodes the three query values itself.
     */
    @FormUrlEncoded
    @POST(value = "/langDetect/detect")
    Call<ApiResponse<String>> langDetectRequest(@Query(value = "mcc") String mcc,
                                               @Query(value = "oslang") String key,
                                               @Query(value = "lang") String lang,
                                               @Field(value = "text", encoded = true) String text);

    @GET(value = "/oauth2/v3/userinfo")
    Call<JsonObject> getGoogleAccountInfo(@Query(value = "access_token") String accessToken);
}
