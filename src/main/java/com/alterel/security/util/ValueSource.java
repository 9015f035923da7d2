/*
 * Declares access to a current value, a default value and a validity flag.
 */
package com.alterel.security.util;

public interface ValueSource<T> {
  T getValue();
  T getDefaultValue();
  boolean isValid();
}
