/*
 * Forwards the current request unchanged and returns whatever the rest of the chain produces.
 */
package com.melratec.game.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 空的拦截器, 直接放行请求
 */

public final class PassThroughInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}
