package com.syrevan.com.zenvovik.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of the task-center page: hands each message to the page, which it holds
 * only weakly.
 */
public class CashDataLoader<T extends CashDataLoader.HandlerCallback> extends Handler {

    public interface HandlerCallback {
        void handleMessage(Message message);
    }

    private final WeakReference<T> callbackRef;

    public CashDataLoader(Context context, T callback) {
        super(context.getMainLooper());
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
