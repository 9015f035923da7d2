/*
 * Reads the cache_holder request header as a number of seconds and removes it before the request
 * is sent, so the server never sees it. It then sets Expires on the response to a date HttpUtils
 * computes from that many seconds. For example, "3600" gives a date formatted from 3600 seconds.
 */
package com.melratec.game.interceptor;

import android.text.TextUtils;

import com.melratec.game.util.HttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缓存配置拦截器，若请求上标记了缓存存活时间，则会根据该值修改缓存过期头，
 */
public final class CacheHolderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        String cache_alive = req.header("cache_holder");
        boolean hasAlive = !TextUtils.isEmpty(cache_alive);
        if (hasAlive) {
            req = req.newBuilder().removeHeader("cache_holder").build();
        }
        Response response = chain.proceed(req);

        if (hasAlive) {
            // A non-numeric value makes Long.parseLong throw NumberFormatException, which is not
            // caught here.
            String formatted = HttpUtils.formatHttpDateAfter(Long.parseLong(cache_alive), TimeUnit.SECONDS);
            return response.newBuilder().header("Expires", formatted).build();
        }
        return response;
    }
}
