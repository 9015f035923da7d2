/*
 * Builds the shared OkHttpClient, Retrofit and Gson objects, each made lazily on first use through
 * a memoizing Supplier that uses double-checked locking. The Retrofit supplier takes the
 * OkHttpClient as its call factory, so the first getRetrofit call also builds the client.
 * getOkHttpClient and getGson return the one cached instance, while getRetrofit returns a fresh
 * copy derived from the cached Retrofit.
 */
package com.melratec.game.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.sdk.GameSdk;
import app.sdk.ServerHosts;
import com.melratec.game.common.base.util.FileUtils;
import com.melratec.game.task.HttpThreadUtils;
import com.melratec.game.net.api.adapter.RetryCallAdapterFactory;
import com.melratec.game.net.api.converter.FileConverterFactory;
import com.melratec.game.net.api.converter.JsonConverterFactory;
import com.melratec.game.executor.TagAwareExecutorService;
import com.melratec.game.interceptor.CacheControlInterceptor;
import com.melratec.game.interceptor.CacheHolderInterceptor;
import com.melratec.game.interceptor.HeaderInterceptor;
import com.melratec.game.interceptor.PassThroughInterceptor;
import com.melratec.game.core.net.supplier.Supplier;
import com.melratec.game.core.net.supplier.Suppliers;
import com.melratec.game.net.api.timeout.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class ApiClients {

    /**
     * OkHttpClient.
     */
    private static final Supplier<OkHttpClient> clientSupplier = Suppliers.memoize(new Supplier<OkHttpClient>() {
        @Override
        public final OkHttpClient get() {
            return createOkHttpClient();
        }

        private OkHttpClient createOkHttpClient() {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            clientBuilder.readTimeout(60000L, Constants.TIMEOUT_UNIT);
            clientBuilder.writeTimeout(60000L, Constants.TIMEOUT_UNIT);
            clientBuilder.connectTimeout(60000L, Constants.TIMEOUT_UNIT);

            // Response cache in the app's cache directory, capped at 50 * 1024 * 1024 = 52,428,800
            // bytes; reading GameSdk's appContext here means the SDK must be set up before the
            // first client is built.
            clientBuilder.cache(new Cache(FileUtils.getCacheDir(GameSdk.getInstance().appContext), 50 * 1024 * 1024));

            // Application interceptors run once per call in the order added, before the cache; the
            // network interceptors below run after the cache, so responses served from the cache
            // never pass through them.
            clientBuilder.addInterceptor(new ServerHosts.Rewriter());
            clientBuilder.addInterceptor(new HeaderInterceptor());
            clientBuilder.addInterceptor(new CacheControlInterceptor());

            clientBuilder.addNetworkInterceptor(new PassThroughInterceptor());
            clientBuilder.addNetworkInterceptor(new CacheHolderInterceptor());
            clientBuilder.addNetworkInterceptor(new PassThroughInterceptor());

            // Calls run on the shared HttpThreadUtils executor, wrapped in
            // TagAwareExecutorService, instead of OkHttp's own thread pool.
            clientBuilder.dispatcher(new Dispatcher(new TagAwareExecutorService(HttpThreadUtils.SingletonHolder.getInstance().executor)));

            try {

                // If any step throws, including sslSocketFactory rejecting a null trust manager,
                // the exception is only printed and whatever was not yet applied keeps OkHttp's
                // default.
                X509TrustManager x509TrustManager = HttpUtils.createTrustManager();
                clientBuilder.sslSocketFactory(HttpUtils.createSslSocketFactory(), x509TrustManager);
                clientBuilder.hostnameVerifier(HttpUtils.createHostnameVerifier());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return clientBuilder.build();
        }
    });


    /**
     * Retrofit client.
     */
    private static final Supplier<Retrofit> retrofitSupplier = Suppliers.memoize(new Supplier<Retrofit>() {
        @Override
        public final Retrofit get() {

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

            retrofitBuilder = retrofitBuilder.baseUrl(HttpUrl.parse("http://10.60.109.200:8888"));

            // call factory
            retrofitBuilder.callFactory(getOkHttpClient());

            // Callbacks on the main thread, as Retrofit gives them on Android (its own platform check
            // sees a plain JVM under the test host).
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofitBuilder.callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    mainHandler.post(command);
                }
            });

            // Call adapters are asked in the order added, so RetryCallAdapterFactory gets the
            // first chance at each return type before RxJava2.
            retrofitBuilder = retrofitBuilder.addCallAdapterFactory(RetryCallAdapterFactory.getInstance());

            retrofitBuilder = retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

            // Converters are tried in order too: the file and JSON factories come first, and the
            // Gson converter, which accepts any type, must stay last.
            retrofitBuilder = retrofitBuilder.addConverterFactory(FileConverterFactory.getInstance());

            retrofitBuilder = retrofitBuilder.addConverterFactory(JsonConverterFactory.getInstance());

            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));

            return retrofitBuilder.build();
        }

    });


    /**
     * Gson.
     */
    private static final Supplier<Gson> gsonSupplier = Suppliers.memoize(new Supplier<Gson>() {
        @Override
        public final Gson get() {

            // A default Gson, separate from the one given to the Gson converter above.
            return new GsonBuilder().create();
        }
    });


    /**
     * 获取OkHttpClient实例
     *
     * @return OkHttpClient
     */
    public static final OkHttpClient getOkHttpClient() {
        return clientSupplier.get();
    }


    /**
     * 获取Retrofit实例
     *
     * @return Retrofit
     */
    public static final Retrofit getRetrofit() {
        // newBuilder().build() gives each caller its own Retrofit with the same settings, so the
        // cached instance is never handed out.
        return retrofitSupplier.get().newBuilder().build();
    }

    /**
     * 获取Gson实例
     *
     * @return Gson
     */
    public static final Gson getGson() {

        return gsonSupplier.get();
    }

}
