/*
 * Downloads the text at a URL with OkHttp and exposes it as an Observable that either emits the
 * body once and completes, or fails. The request is enqueued asynchronously and each outcome is
 * posted to the application's main handler, so subscribers receive onNext, onComplete or onError
 * on the main thread whatever schedulers they chose. Nothing runs until subscription, and each
 * subscription starts a new request.
 */
package com.melratec.game.ad.data.fetch;

import android.text.TextUtils;

import com.melratec.game.main.app.MelraTecApplication;
import com.drarivik.log.AppLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 通过URL拉取广告配置内容，结果在主线程发出
 */
public final class AdFetcher {

    public Observable<String> fetch(final String dlUrl) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public final void subscribe(final ObservableEmitter<String> emitter) {
                // A null or empty URL fails at once on the subscribing thread, before any request
                // is made.
                if (TextUtils.isEmpty(dlUrl)) {
                    emitter.onError(new Throwable("url is empty"));
                    return;
                }
                // enqueue returns immediately, so subscribing on the main thread does not block
                // it; a new client is built for every fetch.
                new OkHttpClient().newCall(new Request.Builder().url(dlUrl).build()).enqueue(new Callback() {
                    @Override
                    public final void onFailure(Call call, final IOException e) {
                        // Network-level failures carry the exception's localized message as the
                        // error text.
                        postError(e.getLocalizedMessage());
                    }

                    @Override
                    public final void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body == null) {
                            AppLog.trace();
                            postError("response body is null");
                            return;
                        }
                        // Non-2xx codes become errors; for example a 404 produces "http status
                        // 404".
                        if (!response.isSuccessful()) {
                            AppLog.trace();
                            response.close();
                            postError("http status " + response.code());
                            return;
                        }
                        // string() reads the whole body on OkHttp's callback thread before handing
                        // it to the main thread.
                        final String content = body.string();
                        MelraTecApplication.getInstance().mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                emitter.onNext(content);
                                emitter.onComplete();
                            }
                        });
                    }

                    // Routes every error to the main handler so failures arrive on the same thread
                    // as successful results.
                    private void postError(final String message) {
                        MelraTecApplication.getInstance().mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                emitter.onError(new Throwable(message));
                            }
                        });
                    }
                });
            }
        });
    }
}
