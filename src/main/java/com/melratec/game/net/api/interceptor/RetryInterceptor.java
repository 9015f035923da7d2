package com.melratec.game.net.api.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the request again when it fails with an IOException or an unsuccessful HTTP reply, up to
 * maxRetries more times. The last reply or exception is passed on.
 */
public final class RetryInterceptor implements Interceptor {

    private final int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retries = 0;
        while (true) {
            try {
                Response response = chain.proceed(request);
                if (response.isSuccessful() || retries >= maxRetries) {
                    return response;
                }
                response.close();
            } catch (IOException e) {
                if (retries >= maxRetries) {
                    throw e;
                }
            }
            retries++;
        }
    }
}
