package com.melratec.game.core.net.supplier;

/**
 * Supplier的作用，参考{@link Suppliers#memoize(Supplier)},{@link Suppliers.MemoizingSupplier}
 *
 * @param <T> the type parameter
 */
public interface Supplier<T> {


    /**
     * Return an instance of this supplier's type.
     */
    T get();
}
