/*
 * Reports whether the current call came within 500 ms of the previous one, and records the time of
 * each call.
 */
package com.alterel.security.util;

public final class CallThrottle {
  private static long lastCallTime = 0;

  public synchronized static boolean isRapidCall() {
    final long now = System.currentTimeMillis();
    boolean shouldProceed = false;
    if ((now - lastCallTime) <= 500) {
      shouldProceed = true;
    }
    lastCallTime = now;
    return shouldProceed;
  }
}
