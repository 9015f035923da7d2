/*
 * Shared durations in milliseconds; the default timeout and cache expiry each equal one hour,
 * 3,600,000.
 */
package com.cmcm.ad.task;

import java.util.concurrent.TimeUnit;

public interface TaskConstants {
    long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    long DEFAULT_TIMEOUT_MILLIS = ONE_HOUR_MILLIS;

    long CACHE_EXPIRE_MILLIS = TimeUnit.HOURS.toMillis(1);
}
