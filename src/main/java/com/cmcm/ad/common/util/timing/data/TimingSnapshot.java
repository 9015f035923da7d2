/*
 * Plain mutable holder for one interval's start time, end time and elapsed value.
 */
package com.cmcm.ad.common.util.timing.data;

public final class TimingSnapshot {

    public long startTime;
    public long endTime;
    public long elapsed;

}
