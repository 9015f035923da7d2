/*
 * Turns a DownloadState into a status code and a speed text for display. updateState copies the
 * state's code into status, mapping 0 and 6 both to 0, and for codes 1 and 2 also passes the
 * loaded bytes to updateSpeed. updateSpeed keeps the previous sample's time and byte count between
 * calls, so one instance should follow only one download.
 */
package com.cmcm.ad.engine.cache.download;

import java.text.DecimalFormat;

/**
 * 广告下载状态
 */
public final class DownloadProgress {
    /**
     * Formats megabyte rates with two decimals, e.g. 2.5 becomes 2.50.
     */
    public static DecimalFormat speedFormat = new DecimalFormat("#.00");
    public int status;
    public String speedText;
    public String fileName;
    public DownloadState downloadState;
    /**
     * Baseline from the last accepted sample; 0 means no sample has been taken yet.
     */
    private long lastTimeMillis;
    private long lastBytes;

    public final void updateState(final DownloadState downloadState) {
        this.downloadState = downloadState;
        // A null state is still stored, but status and speed text keep their previous values.
        if (downloadState == null) {
            return;
        }
        switch (downloadState.state) {
            case 0:
            case 6:
                status = 0;
                return;
            case 1: {
                status = 1;
                final long loadPending = downloadState.loadedBytes;
                updateSpeed(loadPending);
                return;
            }
            case 2: {
                status = 2;
                final long loadRunning = downloadState.loadedBytes;
                updateSpeed(loadRunning);
                return;
            }
            case 3:
                status = 3;
                return;
            case 4:
                status = 4;
                return;
            case 5:
                status = 5;
                return;
            case 7:
                status = 7;
                return;
            case 8:
                status = 8;
                break;
            // Codes outside 0 to 8 leave status unchanged.
            default:
                break;
        }
    }

    private void updateSpeed(final long bytes) {
        long currentTimeMillis = System.currentTimeMillis();

        // The first sample only records the baseline and shows 0K/s.
        if (this.lastTimeMillis == 0) {
            this.lastBytes = bytes;
            this.lastTimeMillis = currentTimeMillis;
            this.speedText = "0K/s";
            return;
        }
        long elapsedMillis = currentTimeMillis - this.lastTimeMillis;
        // Skipped when no time has passed or the byte count went down, keeping the old baseline
        // and text.
        if (elapsedMillis > 0 && bytes >= this.lastBytes) {
            // Example: 512000 more bytes over 2000 ms gives 500 KB / 2 s = 250, shown as 250K/s;
            // 3072000 bytes in 1000 ms gives 3000, which is above 1000 and so shown as 3.00M/s.
            double kbPerSecond = ((double) (bytes - this.lastBytes) / 1024.0D) / ((double) elapsedMillis / 1000.0D);
            this.lastTimeMillis = currentTimeMillis;
            this.lastBytes = bytes;
            StringBuffer stringBuffer = new StringBuffer();
            if (kbPerSecond < 1.0D) {
                stringBuffer.append("<1K/s");
            } else if (kbPerSecond > 1000.0D) {
                stringBuffer.append(speedFormat.format((kbPerSecond / 1000.0D)));
                stringBuffer.append("M/s");
            } else {
                stringBuffer.append((int) kbPerSecond);
                stringBuffer.append("K/s");
            }
            this.speedText = stringBuffer.toString();
        }
    }
}
