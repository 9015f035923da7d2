/*
 * Lazily creates one shared pool of 8 threads; synchronized access keeps concurrent first callers
 * from creating two pools.
 */
package com.cmcm.cn.loginsdk.util;

import java.util.concurrent.Executors;

/**
 * 全局持有线程池的类
 */
public final class ExecutorHolder {

    private static java.util.concurrent.ExecutorService executor = null;

    public static synchronized java.util.concurrent.ExecutorService getExecutor() {

        if (null == executor) {
            executor = Executors.newFixedThreadPool(8);
        }
        return executor;
    }

}
