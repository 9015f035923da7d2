package com.melratec.game.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melratec.game.core.app.AppContext;
import com.melratec.game.core.app.base.FileUtils;
import com.melratec.game.task.HttpThreadUtils;
import com.melratec.game.net.api.adapter.RetryCallAdapterFactory;
import com.melratec.game.net.api.converter.FileConverterFactory;
import com.melratec.game.net.api.converter.JsonConverterFactory;
import com.melratec.game.executor.TagAwareExecutorService;
import com.melratec.game.interceptor.CacheControlInterceptor;
import com.melratec.game.interceptor.CacheHolderInterceptor;
import com.melratec.game.core.net.interceptor.ConnectionInterceptor;
import com.melratec.game.interceptor.HeaderInterceptor;
import com.melratec.game.interceptor.PassThroughInterceptor;
import com.melratec.game.core.net.supplier.Supplier;
import com.melratec.game.core.net.supplier.Suppliers;
import com.melratec.game.net.api.timeout.Constants;

import g.a.a.h;
import g.n;
import g.p;

import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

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

            clientBuilder.cache(new Cache(FileUtils.getCacheDirectory(AppContext.getContext()), 50 * 1024 * 1024));

            clientBuilder.addInterceptor(new HeaderInterceptor());
            clientBuilder.addInterceptor(new CacheControlInterceptor());

            clientBuilder.addNetworkInterceptor(new PassThroughInterceptor());
            clientBuilder.addNetworkInterceptor(new CacheHolderInterceptor());
            clientBuilder.addNetworkInterceptor(new ConnectionInterceptor());

            clientBuilder.dispatcher(new Dispatcher(new TagAwareExecutorService(HttpThreadUtils.SingletonHolder.getInstance().executor)));

            try {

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
    private static final Supplier<n> retrofitSupplier = Suppliers.memoize(new Supplier<n>() {
        @Override
        public final n get() {

            n.a_2 retrofitBuilder = new n.a_2();

            retrofitBuilder = retrofitBuilder.a(HttpUrl.parse("http://10.60.109.200:8888"));

            // call factory
            retrofitBuilder.a = p.a(getOkHttpClient(), "factory == null");

            retrofitBuilder = retrofitBuilder.a(RetryCallAdapterFactory.getInstance());

            retrofitBuilder = retrofitBuilder.a(new h());

            retrofitBuilder = retrofitBuilder.a(FileConverterFactory.getInstance());

            retrofitBuilder = retrofitBuilder.a(JsonConverterFactory.getInstance());

            retrofitBuilder.a(new g.b.a.a_2(new Gson()));

            return retrofitBuilder.a();
        }

    });


    /**
     * Gson.
     */
    private static final Supplier<Gson> gsonSupplier = Suppliers.memoize(new Supplier<Gson>() {
        @Override
        public final Gson get() {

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
    public static final n getRetrofit() {
        return retrofitSupplier.get().a().a();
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
