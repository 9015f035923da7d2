package com.alterel.security.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Factory for {@link ExecutorService} instances.
 */
public final class ExecutorFactory {

    private static final RejectedExecutionHandler discardPolicy = new ThreadPoolExecutor.DiscardPolicy();

    private static ExecutorService defaultExecutor;

    /**
     * The shared pool for short background jobs: four threads and a queue of 128; a job offered
     * while the queue is full is dropped.
     */
    public static synchronized ExecutorService getDefaultExecutor() {
        if (defaultExecutor == null) {
            defaultExecutor = new ThreadPoolExecutor(4, 4, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(128), discardPolicy);
        }
        return defaultExecutor;
    }

    /**
     * Creates an single thread Executor, runnables are processed in serial order.
     */
    public static ExecutorService newSerialExecutor() {
        // The queue is unbounded, so submissions are never rejected for capacity, but the backlog
        // can grow without limit.
        return new SerialThreadPool(TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    // Single-thread pool with an unbounded queue.
    static final class SerialThreadPool extends ThreadPoolExecutor {

        /**
         * Core and max are both 1, so there is exactly one worker and tasks run strictly in
         * submission order.
         */
        public SerialThreadPool(TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(1, 1, 0L, unit, workQueue);
        }

        @Override
        protected final void afterExecute(Runnable task, Throwable error) {
            super.afterExecute(task, error);
            // For tasks passed to submit, the thrown exception is captured inside the Future and
            // error arrives null. get() is what surfaces it.
            if ((error == null) && (task instanceof Future<?>)) {
                try {
                    Future<?> future = (Future<?>) task;
                    if (future.isDone()) {
                        future.get();
                    }
                } catch (CancellationException e) {
                } catch (ExecutionException e) {
                    // ExecutionException wraps the task's own exception; getCause recovers it.
                    error = e.getCause();
                    error.printStackTrace();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that get() cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

}
