package com.melratec.game.core.sdk.tasks;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Runs work on numbered threads: 0 is the main thread, every other number its own background
 * thread (made on first use) that runs its tasks one at a time in post order.
 */
public final class GameSdkTasks {

    public static final int MAIN = 0;

    private static final SparseArray<Handler> handlers = new SparseArray<Handler>();

    private GameSdkTasks() {
    }

    public static synchronized Handler getHandler(int thread) {
        Handler handler = handlers.get(thread);
        if (handler == null) {
            Looper looper;
            if (thread == MAIN) {
                looper = Looper.getMainLooper();
            } else {
                HandlerThread handlerThread = new HandlerThread("GameSdkTasks-" + thread);
                handlerThread.start();
                looper = handlerThread.getLooper();
            }
            handler = new Handler(looper);
            handlers.put(thread, handler);
        }
        return handler;
    }

    public static void post(int thread, Runnable task) {
        getHandler(thread).post(task);
    }

    public static void postTask(int thread, Runnable task) {
        post(thread, task);
    }

    /**
     * Runs the task at once when called on that thread, else posts it there.
     */
    public static void execute(int thread, Runnable task) {
        Handler handler = getHandler(thread);
        if (handler.getLooper() == Looper.myLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /**
     * Drops the task wherever it is still waiting.
     */
    public static synchronized void removeCallbacks(Runnable task) {
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).removeCallbacks(task);
        }
    }

    public static void removeTask(Runnable task) {
        removeCallbacks(task);
    }

    public static void cancel(Runnable task) {
        removeCallbacks(task);
    }
}
