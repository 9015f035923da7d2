/*
 * Runs background work on at most three threads, taking queued tasks in priority order and setting
 * each thread's Linux nice value from the task's priority. Every task that enters the queue is a
 * PriorityRunnable or a PriorityFutureTask: execute() wraps anything else, and submit() wraps
 * through newTaskFor. Ordering applies only to tasks that wait in the queue. While fewer than
 * three threads exist, a new task starts on a fresh thread at once.
 */
package com.melratec.game.task;

import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool {

    public final ThreadPoolExecutor executor;
    String threadNamePrefix;
    private final PriorityBlockingQueue<Runnable> workQueue;

    protected PriorityThreadPool(String namePrefix) {
        this.threadNamePrefix = namePrefix;
        this.workQueue = new PriorityBlockingQueue();
        // Core and maximum are both 3 and the queue is unbounded, so the pool never grows past
        // three threads and does not reject work for lack of space. Idle threads end after 60 s
        // because of allowCoreThreadTimeOut below.
        this.executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, this.workQueue, new ThreadFactory() {
            int threadCount = 0;

            // synchronized keeps the counter consistent across threads. Replacement threads get
            // new numbers: prefix-0, prefix-1 and prefix-2, then prefix-3 after a timeout.
            public final synchronized Thread newThread(Runnable task) {
                Thread t = new Thread(task, threadNamePrefix + this.threadCount);
                this.threadCount++;
                return t;
            }
        }) {
            protected final void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                int priority;
                // Lower nice values run more favourably. Priority 8 maps to 5, 4 to 8 and 1 to 11;
                // anything else, including the default 2, maps to 10, the Android background
                // level.
                if (r instanceof PriorityRunnable) {
                    priority = ((PriorityRunnable) r).priority;
                    if (priority == 1) {
                        Process.setThreadPriority(11);
                    } else if (priority == 4) {
                        Process.setThreadPriority(8);
                    } else if (priority == 8) {
                        Process.setThreadPriority(5);
                    } else {
                        Process.setThreadPriority(10);
                    }
                }
                if (r instanceof PriorityFutureTask) {
                    priority = ((PriorityFutureTask) r).priority;
                    if (priority == 1) {
                        Process.setThreadPriority(11);
                    } else if (priority == 4) {
                        Process.setThreadPriority(8);
                    } else if (priority == 8) {
                        Process.setThreadPriority(5);
                    } else {
                        Process.setThreadPriority(10);
                    }
                }
            }

            protected final void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                // Threads are reused, so the nice value goes back to 10 after each task instead of
                // carrying over.
                if (Process.getThreadPriority(Process.myTid()) != 10) {
                    Process.setThreadPriority(10);
                }
            }

            protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                return new PriorityFutureTask(callable);
            }

            protected final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                return new PriorityFutureTask(runnable, value);
            }

            public final void execute(Runnable command) {
                // PriorityBlockingQueue needs Comparable elements, so plain Runnables are wrapped
                // before they are queued.
                super.execute((command instanceof PriorityRunnable || (command instanceof PriorityFutureTask)) ? command : new PriorityRunnable(command));
            }
        };
        this.executor.allowCoreThreadTimeOut(true);
    }
}
