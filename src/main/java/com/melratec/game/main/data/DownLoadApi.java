/*
 * Retrofit service with a single GET call whose target URL is passed per request.
 */
package com.melratec.game.main.data;

import retrofit2.http.GET;
import retrofit2.http.Url;

import java.io.File;

public interface DownLoadApi {
    @GET
    retrofit2.Call<File> download(@Url String url);
}
