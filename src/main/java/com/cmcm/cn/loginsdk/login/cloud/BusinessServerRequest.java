/*
 * Declares for Retrofit a JSON POST to /v1/users/sync that sends a prebuilt request body and
 * returns the reply as an RxJava Observable of a Gson JsonObject.
 */
package com.cmcm.cn.loginsdk.login.cloud;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import okhttp3.RequestBody;

public interface BusinessServerRequest {

    @Headers("Content-Type: application/json")
    @POST("/v1/users/sync")
    Observable<JsonObject> syncInfoToBusiness(@Body RequestBody body);
}
