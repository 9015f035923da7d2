/*
 * Runs tasks on a ThreadPoolExecutor of three threads fed by a PriorityBlockingQueue, so waiting
 * tasks are taken in their compareTo order. execute wraps plain Runnables in PriorityRunnable, and
 * submit goes through newTaskFor to PriorityFutureTask, so every queued element is comparable.
 * Before each task, the Android thread priority is set from the task's priority. After each task,
 * it is reset to 10 so the next task on that thread starts from 10.
 */
package com.melratec.game.http.thread;

import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool {
    String threadNamePrefix; // 线程名称前缀
    private final PriorityBlockingQueue<Runnable> queue;
    public final ThreadPoolExecutor executor;
    protected PriorityThreadPool(String threadNamePrefix) {
        this.threadNamePrefix = threadNamePrefix;
        this.queue = new PriorityBlockingQueue<>();
        // Core and maximum are both 3, so with this unbounded queue the pool never grows past 3
        // threads. allowCoreThreadTimeOut below lets idle threads end after 60 seconds.
        this.executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, queue,
                new ThreadFactory() {
                    int threadNumber = 0;
                    @Override
                    public final synchronized Thread newThread(Runnable r) {
                        return new Thread(r, PriorityThreadPool.this.threadNamePrefix + threadNumber++);
                    }
                }) {
            @Override
            protected final void beforeExecute(final Thread t, final Runnable r) {
                super.beforeExecute(t, r);
                // Maps task priority to an Android thread priority: 1 to 11, 4 to 8, 8 to 5, and
                // anything else, including the default 2, to 10. Lower values run more favourably,
                // so higher task priorities get more CPU.
                if (r instanceof PriorityRunnable) {
                    int priority = ((PriorityRunnable) r).priority;
                    if (priority == 1) {
                        Process.setThreadPriority(11);
                    } else {
                        if (priority == 4) {
                            Process.setThreadPriority(8);
                        } else {
                            if (priority == 8) {
                                Process.setThreadPriority(5);
                            } else {
                                Process.setThreadPriority(10);
                            }
                        }
                    }
                }
                // Tasks from submit() arrive here as PriorityFutureTask, so this second check
                // covers them.
                if (r instanceof PriorityFutureTask) {
                    int priority = ((PriorityFutureTask) r).priority;
                    if (priority == 1) {
                        Process.setThreadPriority(11);
                    } else {
                        if (priority == 4) {
                            Process.setThreadPriority(8);
                        } else {
                            if (priority == 8) {
                                Process.setThreadPriority(5);
                            } else {
                                Process.setThreadPriority(10);
                            }
                        }
                    }
                }
            }

            @Override
            protected final void afterExecute(final Runnable r, final Throwable t) {
                super.afterExecute(r, t);
                // Keeps one task's priority from carrying over into the next task run on this
                // pooled thread.
                if (Process.getThreadPriority(Process.myTid()) != 10) {
                    Process.setThreadPriority(10);
                }
            }

            @Override
            protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                // Makes submitted tasks comparable entries for the priority queue.
                return new PriorityFutureTask<T>(callable);
            }

            @Override
            protected final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                return new PriorityFutureTask<T>(runnable, value);
            }

            @Override
            public final void execute(Runnable command) {
                // PriorityBlockingQueue needs Comparable elements, so a plain Runnable is wrapped
                // and gets priority 2 and a new sequence.
                super.execute(
                        (command instanceof PriorityRunnable ||
                                command instanceof PriorityFutureTask) ?
                                command : new PriorityRunnable<Object>(command));
            }

        };
        this.executor.allowCoreThreadTimeOut(true);

    }
}
