/*
 * Mutable record of one download: URI, path, byte counts, state and result codes, title, file key,
 * URL, notification flags, retry count and extra text. The two setters return this so calls can
 * chain. equals and hashCode use the same fields: uri, totalBytes, loadedBytes, path, state, code,
 * fileKey and url. Two states that match on those are therefore equal even when title,
 * notification flags, retry count or extra differ.
 */
package com.cmcm.ad.engine.cache.download;

import android.net.Uri;

import java.text.DecimalFormat;

/**
 * 下载内容状态
 */
public final class DownloadState {
    public static DecimalFormat speedFormat = new DecimalFormat("#.00");
    public Uri uri;
    public long totalBytes;
    public long loadedBytes;
    public String path;
    /**
     * DownloadProgress.updateState reads this: 0 and 6 both show as 0, 1 and 2 also update the
     * speed, and 3, 4, 5, 7 and 8 pass through unchanged.
     */
    public int state;
    public int code;
    public String title;
    public String fileKey;
    public String url;
    public boolean showNotify;
    public boolean notifyEnabled = true;
    public int retryCount = 0;
    public String extra = "";

    public final DownloadState setUriAndPath(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
        return this;
    }

    public final DownloadState setUriAndProgress(Uri uri, long loadedBytes, long totalBytes) {
        this.uri = uri;
        this.loadedBytes = loadedBytes;
        this.totalBytes = totalBytes;
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DownloadState task = (DownloadState) obj;
        if (this.totalBytes != task.totalBytes || this.loadedBytes != task.loadedBytes || this.state != task.state || this.code != task.code) {
            return false;
        }
        // Null-aware comparison: two nulls are equal, while null against non-null is not; path and
        // fileKey follow the same pattern.
        if (this.uri != null) {
            if (!this.uri.equals(task.uri)) {
                return false;
            }
        } else if (task.uri != null) {
            return false;
        }
        if (this.path != null) {
            if (!this.path.equals(task.path)) {
                return false;
            }
        } else if (task.path != null) {
            return false;
        }
        if (this.fileKey != null) {
            if (!this.fileKey.equals(task.fileKey)) {
                return false;
            }
        } else if (task.fileKey != null) {
            return false;
        }
        // url is the last field compared, so its result decides the outcome.
        if (this.url != null) {
            return this.url.equals(task.url);
        }
        if (task.url != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each long folds to an int by XORing its high and low halves; e.g. totalBytes 2^32 + 5
        // gives 1 ^ 5 = 4. Fields are then combined with a multiplier of 31, in a fixed order.
        int hashCode = ((this.uri != null ? this.uri.hashCode() : 0) * 31) + ((int) (this.totalBytes ^ (this.totalBytes >>> 32)));
        hashCode = (hashCode * 31) + ((int) (this.loadedBytes ^ (this.loadedBytes >>> 32)));
        hashCode = (hashCode * 31) + (this.path != null ? this.path.hashCode() : 0);
        hashCode = (hashCode * 31) + this.state;
        hashCode = (hashCode * 31) + this.code;
        hashCode = (hashCode * 31) + (this.fileKey != null ? this.fileKey.hashCode() : 0);
        return (hashCode * 31) + (this.url != null ? this.url.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Leaves out retryCount, notifyEnabled and extra.
        return "DownloadState{uri=" + uri + ", total=" + totalBytes + ", load=" + loadedBytes + ", path='" + path + '\'' + ", state=" + state + ", code=" + code + ", title=" + title + ", fileKey='" + fileKey + '\'' + ", url='" + url + '\'' + ", isShowNotify=" + showNotify + '}';
    }
}
