/*
 * Retrofit call adapter factory that lets a service method annotated with NetworkConfig run on its
 * own OkHttpClient. For Call or Observable return types it derives a client from the shared one in
 * ApiClients, applying timeouts first and then retry settings. It then wraps the next adapter so
 * that each adapted call has that client injected by reflection. Methods without the annotation,
 * or with only default values, fall through to the next factory unchanged.
 */
package com.melratec.game.net.api.adapter;

import com.melratec.game.net.api.config.NetworkConfig;
import com.melratec.game.net.api.interceptor.RetryInterceptor;
import com.melratec.game.net.api.timeout.Constants;
import com.melratec.game.util.ApiClients;
import com.melratec.game.net.common.util.ReflectionUtils;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;

public final class RetryCallAdapterFactory extends CallAdapter.Factory {

    private static final RetryCallAdapterFactory INSTANCE = new RetryCallAdapterFactory();

    public static RetryCallAdapterFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        // Returning null lets Retrofit try the next factory for other return types.
        if (rawType != Call.class && rawType != Observable.class) {
            return null;
        }
        if (annotations == null || annotations.length == 0) {
            return retrofit.nextCallAdapter(this, returnType, annotations);
        }
        NetworkConfig config = null;
        for (Annotation annotation : annotations) {
            if (annotation instanceof NetworkConfig) {
                config = (NetworkConfig) annotation;
                break;
            }
        }
        if (config == null) {
            return retrofit.nextCallAdapter(this, returnType, annotations);
        }
        boolean retry = config.retry();
        int maxRetries = config.maxRetries();
        long readTimeout = config.readTimeout();
        long writeTimeout = config.writeTimeout();
        long connectTimeout = config.connectTimeout();
        // A custom client is needed only when some timeout differs from the 60000 ms default.
        boolean isTimeoutOption = readTimeout != 60 * 1000L || writeTimeout != 60 * 1000L || connectTimeout != 60 * 1000L;
        OkHttpClient okHttpClient = null;
        if(isTimeoutOption) {
            OkHttpClient.Builder builder = ApiClients.getOkHttpClient().newBuilder();
            // Non-positive read and write timeouts become 60000 and are capped by connectTimeout;
            // e.g. read 10000, write left at default and connect 30000 give read 10000, write
            // 30000 and connect 30000.
            builder.readTimeout(Math.min(readTimeout > 0 ? readTimeout : 60 * 1000L, connectTimeout), Constants.TIMEOUT_UNIT);
            builder.writeTimeout(Math.min(writeTimeout > 0 ? writeTimeout : 60 * 1000L, connectTimeout), Constants.TIMEOUT_UNIT);
            builder.connectTimeout(connectTimeout > 0 ? connectTimeout : 60 * 1000L, Constants.TIMEOUT_UNIT);
            okHttpClient = builder.build();
        }
        // Retry settings are layered on the timeout client when one was built; retry true with
        // maxRetries 0 gets five retries through RetryInterceptor.
        if(retry || maxRetries > 0) {
            OkHttpClient.Builder builder;
            if(okHttpClient != null) {
                builder = okHttpClient.newBuilder();
            } else {
                builder = ApiClients.getOkHttpClient().newBuilder();
            }
            builder.retryOnConnectionFailure(true);
            if (maxRetries <= 0) {
                maxRetries = 5;
            }
            builder.addInterceptor(new RetryInterceptor(maxRetries));
            okHttpClient = builder.build();
        }
        if(okHttpClient != null) {
            final OkHttpClient client = okHttpClient;
            // Passing this as the factory to skip makes Retrofit pick the adapter that would have
            // handled the method without NetworkConfig.
            @SuppressWarnings("unchecked")
            final CallAdapter<Object, Object> delegate =
                    (CallAdapter<Object, Object>) retrofit.nextCallAdapter(this, returnType, annotations);
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return delegate.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    // Replaces the call's callFactory field with the custom client; if reflection
                    // fails, the error is only logged and the call runs on its original factory.
                    try {
                        ReflectionUtils.setField(call, "callFactory", client);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return delegate.adapt(call);
                }
            };
        }
        return retrofit.nextCallAdapter(this, returnType, annotations);
    }
}
