/*
 * Adds three headers to every outgoing request: the app's version code, the Android SDK_INT, and
 * the package name. All are read through GameSdk's application context. Because addHeader appends,
 * an existing header with the same name is kept alongside the new one. Any failure, here or
 * further down the chain, surfaces as an IOException.
 */
package com.melratec.game.interceptor;

import android.os.Build;

import app.sdk.GameSdk;
import com.alterel.security.util.AppInfoUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();

            Request requestBuilder = request.newBuilder()
                    .addHeader("client-ver", String.valueOf(AppInfoUtil.getVersionCode(GameSdk.getInstance().appContext)))
                    .addHeader("sdk-ver", String.valueOf(Build.VERSION.SDK_INT))
                    .addHeader("package-name", GameSdk.getInstance().appContext.getPackageName())
                    .build();
            request = requestBuilder;

            return chain.proceed(request);
        } catch (Throwable e) {
            throw new IOException(e);
        }
    }
}
