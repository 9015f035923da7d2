/*
 * A one-shot asynchronous task modelled on Android's AsyncTask. executeOnExecutor moves the state
 * from PENDING to RUNNING, calls onPreExecute on the caller's thread and hands a FutureTask to an
 * executor. The worker runs doInBackground at background priority and posts its result to a
 * main-looper handler, which calls onPostExecute unless the future was cancelled and then marks
 * the task FINISHED. The four static executors share one thread factory and one bounded queue.
 */
package com.cmcm.ad.common.util.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Thread names count up across all four pools because they share this factory, giving
     * "AsyncTask #1", "AsyncTask #2" and so on.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);
        @Override
        public final Thread newThread(final Runnable r) {
            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
        }
    };
    /**
     * Capacity 10 is shared by every pool; a pool adds threads beyond its 3 core threads only when
     * this queue is full, and workers of any pool take tasks from it.
     */
    private static final BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<Runnable>(10);
    /**
     * 多线程并行执行的全局线程池
     */
    public static final Executor parallelExecutor = new ThreadPoolExecutor(3, 128, 1,  TimeUnit.SECONDS, poolQueue, THREAD_FACTORY);
    public static final Executor ioExecutor = new ThreadPoolExecutor(3, 128, 1, TimeUnit.SECONDS, poolQueue, THREAD_FACTORY);
    public static final Executor cpuExecutor = new ThreadPoolExecutor(3, 128, 1, TimeUnit.SECONDS, poolQueue, THREAD_FACTORY);
    /**
     * This pool silently drops tasks that the others would reject.
     */
    public static final Executor discardExecutor = new ThreadPoolExecutor(3, 128, 1, TimeUnit.SECONDS, poolQueue, THREAD_FACTORY, new ThreadPoolExecutor.DiscardPolicy());
    private static final InternalHandler mainHandler = new InternalHandler(Looper.getMainLooper());
    /**
     * This is the executor that execute() submits to.
     */
    private static volatile Executor defaultExecutor = parallelExecutor;
    /**
     * Volatile because the caller writes RUNNING and the main-thread handler writes FINISHED.
     */
    private volatile int state = Status.PENDING;
    /**
     * Set as soon as the worker starts, so done() knows whether call() has already posted the
     * result.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    public static final class Status {
        public static final int PENDING = 1;
        public static final int RUNNING = 2;
        public static final int FINISHED = 3;
        private static final int[] values = {
                PENDING, RUNNING, FINISHED
        };
        public static int[] copyValues() {
            // A clone is returned so callers cannot change the shared array.
            return values.clone();
        }
        protected Status() {
        }
    }

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public final Result call() {
            taskInvoked.set(true);
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // postResult returns its argument, so the future completes with the same value that
            // was posted.
            return postResult(doInBackground());
        }
    };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected final void done() {
            // If the task is cancelled before it runs, null is posted so the handler still marks
            // the task FINISHED. An exception from doInBackground is printed and null is posted,
            // so the task still reaches FINISHED.
            try {
                final Result result = get();
                // When the worker ran, call() has already posted, so posting again here would
                // deliver onPostExecute twice.
                if (!taskInvoked.get())
                    postResult(result);
            } catch (InterruptedException exception) {
                Log.w("AsyncTask", exception);
            } catch (ExecutionException exception) {
                exception.printStackTrace();
                postResult(null);
            } catch (CancellationException exception) { // treat as cancel
                if (!taskInvoked.get())
                    postResult(null);
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
    };

    public void onPreExecute() {}
    @SuppressWarnings("unused")
    public void onPostExecute(final Result result) {}

    public abstract Result doInBackground();

    public final Result postResult(final Result result) {
        // Message code 1 carries the task and its result; the handler reads the result from
        // data[0] on the main thread.
        mainHandler.obtainMessage(1, new TaskMessage<Result>(this, result)).sendToTarget();
        return result;
    }

    protected static void onFinish() {}

    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    @SuppressWarnings("unchecked")
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(final Executor exec, final Params... params) {
        // A task runs only once: a second call throws, with a message that depends on whether it
        // is still running or already finished.
        if (this.state != Status.PENDING) {
            if (this.state == Status.RUNNING)
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            else if (this.state == Status.FINISHED)
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
        }
        this.state = Status.RUNNING;
        // onPreExecute runs synchronously on the calling thread before the task is submitted.
        onPreExecute();
        this.worker.params = params;
        exec.execute(this.future);
        return this;
    }

    private static final class InternalHandler extends Handler {
        public InternalHandler(final Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(final Message msg) {
            final TaskMessage taskMessage = (TaskMessage) msg.obj;
            switch (msg.what) {
            case 1: // postResult()
                // A cancelled task skips onPostExecute but is still marked FINISHED.
                if (!taskMessage.task.future.isCancelled())
                    taskMessage.task.onPostExecute(taskMessage.data[0]);
                taskMessage.task.state = Status.FINISHED;
                break;
            case 2: // onFinish()
                onFinish();
            }
        }
    }

    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    private static final class TaskMessage<Data> {
        final BackgroundTask task;
        final Data[] data;
        TaskMessage(final BackgroundTask task, final Data... data) {
            this.task = task;
            this.data = data;
        }
    }

}
