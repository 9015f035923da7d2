/*
 * Two process-wide executors created at class load and never shut down here: an unbounded cached
 * pool and a pool of three fixed threads.
 */
package com.cmcm.ad.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {

    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    public static ExecutorService getCachedThreadPool() {
        return cachedThreadPool;
    }

    public static ExecutorService getFixedThreadPool() {
        return fixedThreadPool;
    }
}
