/*
 * Declares the Retrofit calls of the sign, task and account service, and each returns an
 * unexecuted Call for the caller to enqueue. A method with a bare @POST takes its complete
 * endpoint from the @Url argument in place of the service base URL. The others resolve a fixed
 * path against that base. Six of the nine post a prebuilt RequestBody, and all but getUserInfo
 * return the raw JsonObject that the request classes check with parseResultCode.
 */
package com.cmcm.cn.loginsdk.theme;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;
import com.melratec.game.core.net.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import okhttp3.RequestBody;

@Keep
public interface KThemeHomeApi {
    @GET("/open/users/user")
    @Headers("cache_holder:36000")
    Call<ApiResponse<JsonObject>> getUserInfo(@Query("token") String token);

    @Headers("Content-Type: application/json")
    @POST("/v1/signs/info")
    Call<JsonObject> newrequestUserSignInfo(@Body RequestBody body);

    @POST
    Call<JsonObject> requestMe(@Url String url, @Body RequestBody body);

    @POST
    Call<JsonObject> requestNewestLogin(@Url String url, @Body RequestBody body);

    @FormUrlEncoded
    @POST
    Call<JsonObject> requestSign(@Url String url, @Query("xaid") String xaid, @Query("ts") String ts, @Query("appv") String appVersion, @Query("apkchannel") String apkChannel, @Field("app_token") String appToken, @Field("device_token") String deviceToken);

    /**
     * Sends no body at all, so the endpoint URL alone identifies the request.
     */
    @POST
    Call<JsonObject> requestSignTaskList(@Url String url);

    @POST
    Call<JsonObject> requestSync(@Url String url, @Body RequestBody body);

    @POST
    Call<JsonObject> requestTaskList(@Url String url, @Body RequestBody body);

    @Headers("Content-Type: application/json")
    @POST("/v1/signs/sign")
    Call<JsonObject> requestUserSignInfo(@Body RequestBody body);
}
