package com.melratec.game.core.net.supplier;

import com.melratec.game.net.common.util.Preconditions;

/**
 * 返回记忆过的Supplier，第一次调用get后会记录返回的结果到本地内存
 */
public final class Suppliers {


    /**
     * Returns a supplier which caches the instance retrieved during the first call to {@code get()}
     * and returns that value on subsequent calls to {@code get()}.
     * <p/>
     * <p>The returned supplier is thread-safe.
     * <p/>
     */
    public static <T> Supplier<T> memoize(Supplier<T> delegate) {
        return new MemoizingSupplier<>(delegate);
    }

    static final class MemoizingSupplier<T> implements Supplier<T> {
        final Supplier<T> delegate;
        volatile boolean initialized;
        // The value returned by `delegate`.
        T value;

        MemoizingSupplier(Supplier<T> delegate) {
            this.delegate = Preconditions.checkNotNull(delegate);
        }

        @Override
        public final T get() {
            // A 2-field variant of Double Checked Locking.
            if (!initialized) {
                synchronized (this) {
                    if (!initialized) {
                        T t = delegate.get();
                        value = t;
                        initialized = true;
                        return t;
                    }
                }
            }
            return value;
        }

        @Override
        public final String toString() {
            return "Suppliers.memoize(" + delegate + ")";
        }
    }
}
