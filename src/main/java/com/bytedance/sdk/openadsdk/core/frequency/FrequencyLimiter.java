/*
 * Limits how often events may happen with a sliding window over recent attempts, taking the window
 * size and length from the settings manager. recordAndCheck is the entry point. It asks isOverFreq
 * whether the window is full, then sets a shared static flag. When the call is over the limit, it
 * also posts a main-thread task that clears the flag once the remaining window time has passed.
 * isLimited reads that flag statically, and getTopKey reports the most frequent key among the
 * attempts still held.
 */
package com.bytedance.sdk.openadsdk.core.frequency;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.core.ServiceLocator;
import com.bytedance.sdk.openadsdk.core.settings.FreqConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class FrequencyLimiter {
    /**
     * Created lazily; volatile so the double-checked locking in getInstance publishes a fully
     * constructed object.
     */
    private static volatile FrequencyLimiter instance;
    /**
     * The oldest attempt is at the head; the queue grows only while below freqCount, and once full
     * a new attempt replaces the head.
     */
    private final Queue<Attempt> attempts = new LinkedList<>();
    private final FreqConfig config = ServiceLocator.getSettingsManager();
    /**
     * Static so isLimited can be read without the instance; written only through setLimited.
     */
    private static volatile boolean limited;
    /**
     * Time left until the oldest attempt leaves the window, written on each over-limit check and
     * used as the reset delay.
     */
    private static volatile long delayMillis;
    private Handler handler;

    private FrequencyLimiter() {
    }

    public static FrequencyLimiter getInstance() {
        if (instance == null) {
            synchronized (FrequencyLimiter.class) {
                if (instance == null) {
                    instance = new FrequencyLimiter();
                }
            }
        }
        return instance;
    }

    // Sliding window: over frequency when the oldest of the last freqCount attempts lies within freqDuration.
    private synchronized boolean isOverFreq(String event) {
        long now = System.currentTimeMillis();
        int mark = config.freqCount;
        long duration = config.freqDuration;

        // Example with freqCount 3, freqDuration 1000 and attempts at 0, 200, 400: a call at 900
        // gives diff 900, so it is limited with delay 100 and not recorded; a call at 1100 gives
        // diff 1100, dropping 0 and recording 1100.
        if (attempts.size() >= mark) {
            // abs keeps diff non-negative if the clock has moved back past the oldest timestamp.
            long diff = Math.abs(now - attempts.peek().timestamp);
            if (diff <= duration) {
                setDelayMillis(duration - diff);
                return true;
            } else {
                attempts.poll();
                attempts.offer(new Attempt(now, event));
            }
        } else {
            attempts.offer(new Attempt(now, event));
        }
        return false;
    }

    public synchronized boolean recordAndCheck(String event) {
        if (isOverFreq(event)) {
            setLimited(true);
            scheduleReset(delayMillis);
        } else {
            setLimited(false);
        }
        return limited;
    }

    private synchronized void scheduleReset(long delayMillis) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The task runs on the main looper, so the flag stays true until that thread runs it after
        // the delay.
        Runnable resetTask = () -> FrequencyLimiter.this.setLimited(false);
        handler.postDelayed(resetTask, delayMillis);
    }

    private synchronized void setLimited(boolean value) {
        limited = value;
    }

    /**
     * Reads the volatile flag without locking, so any thread sees the most recent setLimited
     * value.
     */
    public static boolean isLimited() {
        return limited;
    }

    private synchronized void setDelayMillis(long value) {
        delayMillis = value;
    }

    // Returns the key that occurs most often among the recorded attempts.
    public synchronized String getTopKey() {
        Map<String, Integer> map = new HashMap<>();
        for (Attempt attempt : attempts) {
            if (map.containsKey(attempt.key)) {
                int count = map.get(attempt.key);
                map.put(attempt.key, count + 1);
            } else {
                map.put(attempt.key, 1);
            }
        }
        // With no attempts the loop never runs and the empty string is returned; on a tie the key
        // the HashMap iterates first wins.
        String topKey = "";
        int max = Integer.MIN_VALUE;
        Set<String> keys = map.keySet();
        for (String key : keys) {
            int value = map.get(key);
            if (max < value) {
                max = value;
                topKey = key;
            }
        }
        return topKey;
    }

    private static final class Attempt {
        final long timestamp;
        final String key;

        private Attempt(long timestamp, String key) {
            this.timestamp = timestamp;
            this.key = key;
        }
    }
}
