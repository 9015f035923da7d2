/*
 * Retrofit service posting to index.html relative to its base URL, expecting a JSON list.
 */
package com.melratec.game.main.data;

import retrofit2.http.POST;

import java.util.List;

/**
 * 游戏数据
 */
public interface GameModelRequest {

    @POST("index.html")
    retrofit2.Call<List<Object>> getGameModels();
}
