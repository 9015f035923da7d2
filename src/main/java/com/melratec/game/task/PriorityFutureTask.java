/*
 * Wraps work handed to the pool's submit() so it keeps the priority and sequence of a
 * PriorityRunnable. It can then be ordered in the same priority queue as plain PriorityRunnables.
 * Tasks wrapped from anything else keep priority 2 and sequence 0.
 */
package com.melratec.game.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class PriorityFutureTask<V> extends FutureTask<V> implements Comparable<Object> {
    int priority = 2;
    int sequence = 0;

    public PriorityFutureTask(Runnable runnable, V result) {
        super(runnable, result);
        if (runnable instanceof PriorityRunnable) {
            this.sequence = ((PriorityRunnable) runnable).sequence;
            this.priority = ((PriorityRunnable) runnable).priority;
        }
    }

    public final void run() {
        super.run();
    }

    public PriorityFutureTask(Callable<V> callable) {
        super(callable);
        // PriorityRunnable also implements Callable, so its priority and sequence are picked up on
        // this path too.
        if (callable instanceof PriorityRunnable) {
            this.sequence = ((PriorityRunnable) callable).sequence;
            this.priority = ((PriorityRunnable) callable).priority;
        }
    }

    /**
     * Higher priority sorts first, and equal priority falls back to the lower sequence first. E.g.
     * this priority 8 against 2 returns 2 - 8 = -6, so this task is taken first. Unrelated objects
     * compare as equal.
     */
    public final int compareTo(Object another) {
        int i;
        if (another instanceof PriorityFutureTask) {
            PriorityFutureTask<?> other = (PriorityFutureTask) another;
            if (this.priority == other.priority) {
                i = this.sequence - other.sequence;
            } else {
                i = other.priority - this.priority;
            }
            return i;
        } else if (!(another instanceof PriorityRunnable)) {
            return 0;
        } else {
            PriorityRunnable other = (PriorityRunnable) another;
            if (this.priority == other.priority) {
                i = this.sequence - other.sequence;
            } else {
                i = other.priority - this.priority;
            }
            return i;
        }
    }
}
