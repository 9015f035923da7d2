/*
 * Lazily builds one shared AdExecutor using double-checked locking on a volatile field. The
 * executor in turn lazily creates its ThreadPoolExecutor, and creates it again after a shutdown.
 * Both steps synchronize on the same lock object. Pool threads come from NamedThreadFactory.
 */
package com.cmcm.ad.data.dataProvider.adlogic.baidu;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    private static volatile AdExecutor instance;
    private static final String lock = "d";
    private static int cpuCount = Runtime.getRuntime().availableProcessors();

    public static AdExecutor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Core size is at least 3 and max size at least 10. For example, 2 CPUs give
                    // core 3 and max 10, while 16 CPUs give 16 and 16.
                    int corePool = cpuCount < 3 ? 3 : cpuCount;
                    int maxPool = corePool < 10 ? 10 : corePool;
                    instance = new AdExecutor(corePool, maxPool);
                }
            }
        }
        return instance;
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        /**
         * Static, so each new factory takes the next pool number, giving thread names like
         * adsdk-pool-1-thread-1.
         */
        private static final AtomicInteger poolCount = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadCount = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority = 5;

        NamedThreadFactory(String name) {
            this.group = Thread.currentThread().getThreadGroup();
            this.namePrefix = name + poolCount.getAndIncrement() + "-thread-";
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            // A stack size of 0 requests no particular size. Threads are forced non-daemon with
            // normal priority 5.
            Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadCount.getAndIncrement(),
                    0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            thread.setPriority(this.priority);
            return thread;
        }
    }

    public static final class AdExecutor {
        private volatile ThreadPoolExecutor executor;
        private int corePoolSize;
        private int maxPoolSize;
        private int keepAliveMillis;
        private static int defaultKeepAlive = 30;

        public AdExecutor(int corePool, int maxPool) {
            this.corePoolSize = corePool;
            this.maxPoolSize = maxPool;
            // 15000 ms keep-alive, which applies only to threads above the core size.
            this.keepAliveMillis = 15000;
        }

        public final void execute(Runnable runnable) {
            // A null task is dropped without error.
            if (runnable == null) {
                return;
            } else if (this.executor == null || this.executor.isShutdown()) {
                synchronized (ThreadPools.lock) {
                    if (this.executor == null || this.executor.isShutdown()) {
                        // With an unbounded LinkedBlockingQueue the queue never fills, so the pool
                        // stays at the core size and extra tasks wait in the queue.
                        this.executor = new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize,
                                this.keepAliveMillis, TimeUnit.MILLISECONDS,
                                new LinkedBlockingQueue(), new NamedThreadFactory("adsdk-pool-"),
                                new ThreadPoolExecutor.AbortPolicy());
                        this.executor.allowCoreThreadTimeOut(false);
                    }
                }
            }
            this.executor.execute(runnable);
        }
    }
}
