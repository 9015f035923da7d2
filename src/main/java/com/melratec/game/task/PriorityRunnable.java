/*
 * Adds a priority and a creation sequence to a Runnable so a priority queue can order it. The
 * priority defaults to 2 and is public, so it can be changed after creation. The ordering rules
 * match PriorityFutureTask, so the two types compare with each other.
 */
package com.melratec.game.task;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public final class PriorityRunnable<T> implements Comparable<Object>, Runnable, Callable<T> {
    /**
     * Shared by all instances, so sequence numbers rise in creation order, giving
     * first-in-first-out among equal priorities.
     */
    private static final AtomicInteger sequenceCounter = new AtomicInteger(0);
    private Callable<T> callable;
    int sequence = 0;
    public int priority = 2;
    private Runnable task;

    private PriorityRunnable(Runnable task, byte b) {
        this.task = task;
        this.priority = 2;
        // Once the counter reaches Integer.MAX_VALUE it restarts, so the next task receives
        // sequence 1.
        if (sequenceCounter.get() == Integer.MAX_VALUE) {
            sequenceCounter.set(0);
        }
        this.sequence = sequenceCounter.addAndGet(1);
    }

    public PriorityRunnable(Runnable task) {
        this(task, (byte) 0);
    }

    public final void run() {
        // A null task makes run() a no-op.
        if (this.task != null) {
            this.task.run();
        }
    }

    /**
     * A negative result means this task runs sooner. Priority 4 against 2 gives 2 - 4 = -2; equal
     * priorities compare sequences, so 5 against 9 gives -4.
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

    /**
     * Returns the callable's result when one is set, otherwise null.
     */
    public final T call() throws Exception {
        if (this.callable != null) {
            return this.callable.call();
        }
        return null;
    }
}
