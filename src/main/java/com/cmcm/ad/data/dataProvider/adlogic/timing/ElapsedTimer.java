/*
 * Records elapsed milliseconds since a public start time, clamped into int range.
 */
package com.cmcm.ad.data.dataProvider.adlogic.timing;

/**
 * 简单计时器
 *
 */
public final class ElapsedTimer {
    public long startTime = 0;
    public String name = null;
    /**
     * 已流逝时间
     */
    private int elapsedMillis = 0;

    public final void updateElapsed() {
        final long elapsed = System.currentTimeMillis() - startTime;
        // Out-of-range gaps store 0: a negative gap, or the huge gap left when startTime is still
        // 0.
        if (elapsed < 0 || elapsed > Integer.MAX_VALUE) {
            elapsedMillis = 0;
        } else {
            elapsedMillis = (int) elapsed;
        }
    }
}
