/*
 * Static gate that allows a call only if more than 2000 ms have passed since the last allowed one,
 * so calls at 10000, 11500 and 12001 ms return true, false and true.
 */
package com.alterel.security.util;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

public final class ClickThrottle {
  private static AtomicLong lastCallTime = new AtomicLong(0);
  public final static boolean isAllowed() {
    // A refused call leaves the stored time unchanged, so repeated taps cannot keep pushing the
    // window forward.
    if(SystemClock.elapsedRealtime() - lastCallTime.get() > 2000) {
      lastCallTime.set(SystemClock.elapsedRealtime());
      return true;
    } else {
      return false;
    }
  }
}
