/*
 * Measures the bytes this app's UID received and sent since the previous measurement, taking a
 * fresh reading at most once every 24 h. Readings, diffs and the report time are kept in
 * GlobalPref. Between readings it returns the stored diff, and results are in KiB.
 */
package com.melratec.game.traffic;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import com.melratec.game.main.sp.GlobalPref;

/**
 * Records the app's traffic consumption in preferences.
 */
public final class TrafficMonitor {

    /**
     * A uid of 0 (no context or application info) makes a report never due, so only stored diffs
     * are returned.
     */
    private int uid = 0;

    public TrafficMonitor(Context context) {
        if (context != null && context.getApplicationInfo() != null) {
            this.uid = context.getApplicationInfo().uid;
        }
    }

    /***
     * collect app's traffic info.
     * @return TrafficRecord
     */
    public final TrafficRecord collectTraffic() {
        TrafficRecord trafficRecord = null;
        long rxTraffic;
        long txTraffic;
        // 86400000 ms is 24 h. A fresh reading is taken only once that much time has passed since
        // the stored report time.
        boolean isReportDue = this.uid != 0 && (System.currentTimeMillis() - GlobalPref.getInstance(0).getLong("pref_key_last_traffic_report_time")) >= 86400000L;

        if (!isReportDue) {
            rxTraffic = GlobalPref.getInstance(0).getLong("pref_key_current_rx_diff");
            txTraffic = GlobalPref.getInstance(0).getLong("pref_key_current_tx_diff");
            // Returns null when both stored diffs are 0, such as before the first completed
            // reading.
            if (rxTraffic > 0 || txTraffic > 0) {
                // Integer division turns bytes into KiB and drops the remainder. For example,
                // 2048000 becomes 2000, and 1023 becomes 0.
                trafficRecord = new TrafficRecord(rxTraffic / 1024L, txTraffic / 1024L);
            }
        } else {
            long diffRx;
            long diffTx;
            long lastRx = GlobalPref.getInstance(0).getLong("pref_key_last_total_rx");
            long totalRx = -1L;
            try {
                // TrafficStats returns -1 (UNSUPPORTED) where per-UID counts are unavailable. That
                // value, or an exception, leaves -1, so nothing is stored, null is returned, and
                // the next call tries again.
                totalRx = TrafficStats.getUidRxBytes(this.uid);
            } catch (Exception e) {
                Log.w("TrafficMonitor", "getTrafficStats: " + e.getMessage());
            }
            if (totalRx != -1L) {
                long lastTx = GlobalPref.getInstance(0).getLong("pref_key_last_total_tx");
                long totalTx = -1L;
                try {
                    totalTx = TrafficStats.getUidTxBytes(this.uid);
                } catch (Exception e) {
                    Log.w("TrafficMonitor", "getTrafficStats: " + e.getMessage());
                }
                if (totalTx != -1L) {
                    // With no stored baseline (0) the first reading reports 0 and only stores the
                    // totals. A counter that went backwards also gives 0. For example, last 5000
                    // and total 8000 give 3000.
                    if (lastRx != 0L && (diffRx = totalRx - lastRx) >= 0L) {
                        rxTraffic = diffRx;
                    } else {
                        rxTraffic = 0L;
                    }
                    if (lastTx != 0L && (diffTx = totalTx - lastTx) >= 0L) {
                        txTraffic = diffTx;
                    } else {
                        txTraffic = 0L;
                    }
                    // The new totals become the baseline for the next due reading, 24 h later.
                    GlobalPref.getInstance(0).putLong("pref_key_last_total_rx", totalRx);
                    GlobalPref.getInstance(0).putLong("pref_key_last_total_tx", totalTx);
                    trafficRecord = new TrafficRecord(rxTraffic / 1024L, txTraffic / 1024L);
                    // Diffs are stored as raw bytes, so the not-due path divides by 1024 again
                    // when it rebuilds the record.
                    GlobalPref.getInstance(0).putLong("pref_key_current_rx_diff", rxTraffic);
                    GlobalPref.getInstance(0).putLong("pref_key_current_tx_diff", txTraffic);
                    GlobalPref.getInstance(0).putLong("pref_key_last_traffic_report_time", System.currentTimeMillis());
                }
            }
        }

        return trafficRecord;
    }

    /**
     * Traffic Info Entity
     */
    public final static class TrafficRecord {

        /**
         * Holds the KiB values passed in by collectTraffic. The constructor takes rx first even
         * though tx is declared first.
         */
        public long txBytes = 0;

        public long rxBytes = 0;

        public TrafficRecord(long rxBytes, long txBytes) {
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
        }

        @Override
        public final String toString() {
            // Renders a query-string style pair, for example "total_rx=2000&total_tx=15".
            return "total_rx=" + this.rxBytes + "&total_tx=" + this.txBytes;
        }
    }

}
