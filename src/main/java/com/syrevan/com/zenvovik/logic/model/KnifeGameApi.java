/*
 * Retrofit service for the knife game's start and add-coin requests. Each method POSTs the given
 * body and sends key as the Smdevicefp header. It returns a Call that runs only when executed or
 * enqueued.
 */
package com.syrevan.com.zenvovik.logic.model;

import com.melratec.game.core.net.model.ApiResponse;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Both calls carry the same fixed cache_holder header. Each response body is wrapped in
 * ApiResponse with the matching bean as its data.
 */
public interface KnifeGameApi {

    // 飞刀游戏开始
    @Headers("cache_holder:36000")
    @POST("/5/api/fly_knife/start")
    Call<ApiResponse<KnifeGameStartBean>> gameStart(@Header("Smdevicefp") String key, @Body RequestBody body);

    // 飞刀游戏增加金币
    @Headers("cache_holder:36000")
    @POST("/5/api/fly_knife/add_coin")
    Call<ApiResponse<KnifeGameAddCoinBean>> gameAddCoin(@Header("Smdevicefp") String key, @Body RequestBody body);
}
