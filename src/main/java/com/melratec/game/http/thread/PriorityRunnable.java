/*
 * Wraps a Runnable with priority 2 and a process-wide sequence number, so the pool's priority
 * queue takes higher priority first and, at equal priority, earlier submissions first.
 */
package com.melratec.game.http.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public final class PriorityRunnable<T> implements Comparable<Object>, Runnable, Callable<T> {
    // 任务顺序累加器
    private final static AtomicInteger sequenceCounter = new AtomicInteger(0);
    // 可运行
    private Runnable runnable;
    private Callable<T> callable;
    int sequence = 0;
    public int priority = 2;// 优先级

    private PriorityRunnable(Runnable runnable, byte by) {
        this.runnable = runnable;
        this.priority = 2;// 优先级
        // Before the counter reaches overflow it is reset, so sequence numbers start again at 1.
        if (sequenceCounter.get() == Integer.MAX_VALUE) {
            sequenceCounter.set(0);
        }
        sequence = sequenceCounter.addAndGet(1);
    }
    public PriorityRunnable(Runnable runnable) {
        this(runnable, (byte) 0);
    }

    @Override
    public final void run() {
        // A null runnable makes run() a no-op.
        if (runnable != null) {
            runnable.run();
        }
    }
    @Override
    public final T call() throws Exception {
        // Returns null when no callable is held.
        if (callable != null) {
            return callable.call();
        }
        return null;
    }

    @Override
    public final int compareTo(Object o) {
        // Same ordering as PriorityFutureTask.compareTo, so the queue can mix both types and
        // compare them consistently.
        if (o instanceof PriorityFutureTask) {
            final int result = ((PriorityFutureTask) o).priority - this.priority;
            return result == 0 ? this.sequence - ((PriorityFutureTask) o).sequence : result;
        } else if (o instanceof PriorityRunnable) {
            final int result = ((PriorityRunnable<?>) o).priority - this.priority;
            return result == 0 ? this.sequence - ((PriorityRunnable<?>) o).sequence : result;
        }
        return 0;
    }
}
