/*
 * Holds report records made before analytics init completes and replays them later. enqueue
 * appends under the instance monitor; flushAsync starts a thread that takes up to 200 records,
 * newest first, and resubmits each through Infoc.getInstance().report. The first time a poll finds
 * the list missing or empty, accepting turns false and every later enqueue is ignored.
 */
package com.melratec.game.infoc;

import android.text.TextUtils;

import com.melratec.game.main.app.MelraTecApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 未初始化时，数据缓存，开启异步线程，处理所有队列消息
 */
public final class PendingDataQueue {
    private static PendingDataQueue instance = null;

    private List<PendingData> pendingData = null;
    /**
     * Switched off for good the first time pollLast finds nothing to take.
     */
    private boolean accepting = true;

    private PendingDataQueue() {
    }

    public static synchronized PendingDataQueue getInstance() {
        if (instance == null) {
            instance = new PendingDataQueue();
        }
        return instance;
    }

    private final class PendingData {
        public String tableName;
        public String data;

        public PendingData(String tableName, String data) {
            this.tableName = tableName;
            this.data = data;
        }
    }

    ;

    public synchronized void enqueue(String tableName, String data) {
        if (!accepting) {
            return;
        }

        // Records with an empty table name or data are dropped without notice.
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(data)) {
            return;
        }

        if (pendingData == null) {
            pendingData = new ArrayList<PendingData>();
        }

        PendingData e = new PendingData(tableName, data);
        pendingData.add(e);
    }

    public synchronized void flushAsync() {

        if (pendingData == null || pendingData.isEmpty()) {
            return;
        }

        // One flush replays at most 200 records: with 250 queued, 50 stay behind, and accepting
        // stays true because no poll found the list empty.
        final int loopSize = 200;
        Thread workingThread = new Thread() {
            @Override
            public void run() {
                PendingData entry;
                for (int i = 0; i < loopSize; i++) {
                    // Taking from the end replays in reverse order: A, B, C are resubmitted as C,
                    // B, A.
                    entry = pollLast();
                    if (entry == null) {
                        break;
                    }

                    if (entry == null || TextUtils.isEmpty(entry.tableName) || TextUtils
                            .isEmpty(entry.data)) {
                        continue;
                    }

                    // The entry is already removed, so with no application context it is lost.
                    if (MelraTecApplication.getInstance().getApplicationContext() != null) {
                        Infoc.getInstance().report(entry.tableName, entry.data);
                    }
                }

            }
        };
        workingThread.setName("KInfocData:asyncReport");
        workingThread.start();
    }

    /**
     * Besides returning null on an empty or missing list, it closes the queue to new records.
     */
    private synchronized PendingData pollLast() {
        if (pendingData == null) {
            accepting = false;
            return null;
        }

        int count = pendingData.size();
        if (count <= 0) {
            accepting = false;
            return null;
        }

        return pendingData.remove(--count);
    }
}
