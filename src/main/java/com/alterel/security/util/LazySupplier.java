/*
 * Caches the result of create() on the first getValue call. getDefaultValue returns the cached
 * value and drops it, so the next getValue creates a fresh one; a null result makes every later
 * call run create() again.
 */
package com.alterel.security.util;

public abstract class LazySupplier<T> implements ValueSource<T> {
  private T value;

  public LazySupplier() {
  }

  @Override
  public final T getValue() {
    if(value == null) {
      value = create();
    }
    return value;
  }

  @Override
  public T getDefaultValue() {
    T oldValue = value;
    value = null;
    return oldValue;
  }

  @Override
  public final boolean isValid() {
    return value != null;
  }

  public abstract T create();
}
