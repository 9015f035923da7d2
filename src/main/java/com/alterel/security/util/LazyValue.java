/*
 * Builds the value on the first get under a lock; a null result is rebuilt on the next call.
 */
package com.alterel.security.util;

public abstract class LazyValue<T> {

  private T value;

  public final T get() {
    synchronized (this) {
      if (value == null) {
        value = create();
      }
      return value;
    }
  }

  protected abstract T create();
}
