/*
 * Adjusts each request's caching and wraps its response before returning it. With no network, the
 * request is forced to use the cache. Online, a RequestConfig tag can force the network, attach
 * download progress, or attach upload progress. The download and upload paths return right away
 * and skip the Expires handling. Otherwise the response body is wrapped in a WrappedResponseBody,
 * whose flag depends on Expires, the request's cache control and where the response came from. Any
 * Throwable, including an IOException from further down the chain, is rethrown wrapped in a new
 * IOException.
 */
package com.melratec.game.interceptor;

import android.text.TextUtils;

import app.sdk.GameSdk;
import com.alterel.security.util.NetworkUtil;
import com.melratec.game.cache.WrappedResponseBody;
import com.melratec.game.core.net.progress.ProgressListener;
import com.melratec.game.progress.ProgressResponseBody;
import com.melratec.game.tag.RequestConfig;
import com.melratec.game.upload.ProgressRequestBody;
import com.melratec.game.util.HttpUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CacheControlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();
            // Connectivity is checked through the SDK's application context, so GameSdk must be
            // set up before any request passes through here.
            if (!NetworkUtil.isNetworkAvailable(GameSdk.getInstance().appContext)) {
                // Use cache
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            } else {
                Object tag = request.tag();
                if (tag != null && tag instanceof RequestConfig) {
                    RequestConfig config = (RequestConfig) tag;
                    if (config.enabled) {
                        // Skip cache
                        request = request.newBuilder()
                                .cacheControl(CacheControl.FORCE_NETWORK)
                                .build();
                    }

                    // The callback is checked before the listener, so a config with both gets only
                    // download progress.
                    if (config.callback != null) {
                        Response response = chain.proceed(request);
                        return response.newBuilder()
                                .body(wrap(response.body(), config.callback, request.url().toString()))
                                .build();
                    }

                    if (config.listener != null) {
                        ProgressRequestBody requestBody = new ProgressRequestBody(request.body(), config.listener);
                        // Builder.post also sets the method to POST, whatever the original method
                        // was.
                        Request uploadRequest = request.newBuilder().post(requestBody).build();
                        return chain.proceed(uploadRequest);
                    }
                }
            }

            Response response = chain.proceed(request);
            String expires = response.header("Expires");
            // Responses without an Expires header are returned with their original body,
            // unwrapped.
            if (TextUtils.isEmpty(expires)) {
                return response;
            }

            boolean writeToCache = false;
            try {
                Date parsedDate = HttpUtils.parseHttpDate(expires);
                // For example, a future Expires date, a request without no-cache, and a response
                // served from cache, so networkResponse is null, while the device is online gives
                // true. An Expires equal to now also passes.
                if (parsedDate.compareTo(new Date()) >= 0
                        && !request.cacheControl().noCache() && response.networkResponse() == null) {
                    if (NetworkUtil.isNetworkAvailable(GameSdk.getInstance().appContext)) {
                        writeToCache = true;
                    }
                }
            } catch (ParseException pe) {
                // A malformed Expires header leaves writeToCache false, but the body is still
                // wrapped below.
                pe.printStackTrace();
            }

            ResponseBody wrappedBody = wrap(response.body(), writeToCache);

            return response.newBuilder()
                    .body(wrappedBody)
                    .build();
        } catch (Throwable e) {
            throw new IOException(e);
        }
    }

    /**
     * wrap progress callback body
     */
    private static ResponseBody wrap(ResponseBody origin, ProgressListener listener, String url) {
        return new ProgressResponseBody(listener, origin, url);
    }

    private static ResponseBody wrap(ResponseBody origin, boolean useRawData) {
        return new WrappedResponseBody(origin, useRawData);
    }
}
