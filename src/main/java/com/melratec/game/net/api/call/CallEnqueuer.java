package com.melratec.game.net.api.call;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Enqueues a Retrofit call. With mainThread set, the callback runs on the main thread;
 * otherwise on the thread that delivers the reply.
 */
public final class CallEnqueuer<T> {

    private final Call<T> call;
    private final boolean mainThread;

    public CallEnqueuer(Call<T> call, boolean mainThread) {
        this.call = call;
        this.mainThread = mainThread;
    }

    public void enqueue(final Callback<T> callback) {
        if (!mainThread) {
            call.enqueue(callback);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(final Call<T> c, final Response<T> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(c, response);
                    }
                });
            }

            @Override
            public void onFailure(final Call<T> c, final Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(c, t);
                    }
                });
            }
        });
    }
}
