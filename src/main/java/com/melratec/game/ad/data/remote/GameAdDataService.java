/*
 * Wraps a one-shot HTTP GET in an RxJava ObservableOnSubscribe that emits the response body as one
 * string and then completes. fetchContent only builds the source, and each subscription runs its
 * own asynchronous OkHttp request. Success and failure signals from OkHttp's callback thread are
 * both posted to the application's mainHandler, so the emitter is called on that handler's thread.
 * An empty url is the exception: it errors at once on the subscribing thread.
 */
package com.melratec.game.ad.data.remote;

import android.text.TextUtils;

import com.melratec.game.main.app.MelraTecApplication;
import com.drarivik.log.AppLog;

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
 * GameAdDataService obtains game advertisement ID Network data requests
 */

public final class GameAdDataService {

    /**
     * A source that GETs the url once per subscription and emits the body text.
     */
    public FetchContentSource fetchContent(String url) {
        // Nothing is requested here; the source does nothing until it is subscribed.
        return new FetchContentSource(this, url);
    }

    /**
     * Source for one GET of the given url; each subscribe starts a separate request.
     */
    public static final class FetchContentSource
            implements ObservableOnSubscribe<String> {
        final GameAdDataService service;
        final String url;

        public FetchContentSource(GameAdDataService service, String url) {
            this.service = service;
            this.url = url;
        }

        @Override
        public final void subscribe(final ObservableEmitter<String> emitter) {
            if (TextUtils.isEmpty(this.url)) {
                emitter.onError(new Throwable("url is empty"));
                return;
            }
            // A fresh client is built for each subscription, so requests share no connection pool
            // or settings.
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(new Request.Builder().url(this.url).build());
            // enqueue returns at once, so subscribe does not block; results arrive later through
            // this callback.
            call.enqueue(new Callback(){

                @Override
                public final void onFailure(Call call, final IOException e) {
                    postError(emitter, e.getLocalizedMessage());
                }

                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    // The body is checked before the status, so a missing body is reported as such
                    // even for an error response.
                    if (responseBody == null) {
                        AppLog.error("GameAdDataService", "responseBody is null");
                        postError(emitter, "responseBody is null");
                        return;
                    }
                    if (!response.isSuccessful()) {
                        AppLog.error("GameAdDataService", "response is not successful");
                        response.close();
                        postError(emitter, "response is not successful");
                        return;
                    }
                    // string() reads the whole body into memory on the callback thread; an
                    // IOException thrown here leaves onResponse without signalling the emitter.
                    final String content = responseBody.string();
                    MelraTecApplication.getInstance()
                            .mainHandler
                            .post(new Runnable(){

                                @Override
                                public final void run() {
                                    emitter.onNext(content);
                                    emitter.onComplete();
                                }
                            });
                }
            });
        }

        /**
         * The message is null when the IOException has no localized message, and the Throwable
         * then carries no message.
         */
        private static void postError(final ObservableEmitter<String> emitter, final String message) {
            MelraTecApplication.getInstance()
                    .mainHandler
                    .post(new Runnable(){

                        @Override
                        public final void run() {
                            emitter.onError(new Throwable(message));
                        }
                    });
        }

    }
}
