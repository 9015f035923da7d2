/*
 * Wraps a Runnable or Callable as a FutureTask that can be ordered in the pool's priority queue.
 * Priority and sequence are copied from a PriorityRunnable source; any other source keeps priority
 * 2 and sequence 0.
 */
package com.melratec.game.http.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class PriorityFutureTask<V> extends FutureTask<V> implements Comparable<Object> {
    int sequence = 0;
    int priority = 2;
    public PriorityFutureTask(Runnable o, V res) {
        super(o, res);
        if (o instanceof PriorityRunnable) {
            this.sequence = ((PriorityRunnable<?>) o).sequence;
            this.priority = ((PriorityRunnable<?>) o).priority;
        }
    }

    public PriorityFutureTask(Callable<V> callable) {
        super(callable);
        if (callable instanceof PriorityRunnable) {
            this.sequence = ((PriorityRunnable<?>) callable).sequence;
            this.priority = ((PriorityRunnable<?>) callable).priority;
        }
    }

    @Override
    public final void run() {
        super.run();
    }

    @Override
    public final int compareTo(Object o) {
        // Higher priority sorts first because the result is the other's priority minus this one;
        // equal priorities fall back to lower sequence first. E.g. this 2 against other 4 gives 2,
        // so this sorts after. Unknown types compare equal.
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
