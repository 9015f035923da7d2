/*
 * Holds one download's progress and metadata as public mutable fields. update sets the URI and
 * byte counts and returns the same object so calls can chain, while sizeMb and percent derive
 * values from those counts. equals and hashCode compare only uri, total, loaded, path, state,
 * code, fileKey and url, so title, extra, retryCount and the flags do not affect equality.
 */
package com.cmcm.download.state;

import android.net.Uri;

import java.text.DecimalFormat;

public final class DownloadState {
    public static DecimalFormat PERCENT_FORMAT = new DecimalFormat("#.00");

    public Uri uri;
    public long total;
    public long loaded;
    public String path;
    public int state;
    public int code;
    public boolean visible = true;
    /**
     * AppStatusReport sends this value as rawstate.
     */
    public int retryCount = 0;
    public String title;
    public String fileKey;
    public String url;
    public String extra;
    public boolean showNotify;
    public boolean wifiOnly;
    public String tag = "";
    public String description;

    public DownloadState(int state) {
        this.state = state;
    }



    public final DownloadState update(Uri uri, long loaded, long total) {
        this.uri = uri;
        this.loaded = loaded;
        this.total = total;
        return this;
    }




    /**
     * Integer division truncates: 5,767,168 bytes (5.5 MiB) gives 5.
     */
    public final int sizeMb() {
        return (int) (total / (1024 * 1024));
    }

    /**
     * Returns 0 when total is zero or negative; otherwise loaded 750 of 1000 gives 75000 / 1000 =
     * 75, with the multiply done in long arithmetic.
     */
    public final int percent() {
        if (total <= 0) {
            return 0;
        }

        return (int) (loaded * 100 / total);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadState state1 = (DownloadState) o;

        if (total != state1.total) return false;
        if (loaded != state1.loaded) return false;
        if (state != state1.state) return false;
        if (code != state1.code) return false;
        if (uri != null ? !uri.equals(state1.uri) : state1.uri != null) return false;
        if (path != null ? !path.equals(state1.path) : state1.path != null) return false;
        if (fileKey != null ? !fileKey.equals(state1.fileKey) : state1.fileKey != null)
            return false;
        return !(url != null ? !url.equals(state1.url) : state1.url != null);

    }

        @Override
    public final int hashCode() {
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + (int) (total ^ (total >>> 32));
        result = 31 * result + (int) (loaded ^ (loaded >>> 32));
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + state;
        result = 31 * result + code;
        result = 31 * result + (fileKey != null ? fileKey.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "DownloadState{" +
                "uri=" + uri +
                ", total=" + total +
                ", load=" + loaded +
                ", path='" + path + '\'' +
                ", state=" + state +
                ", code=" + code +
                ", title=" + title +
                ", fileKey='" + fileKey + '\'' +
                ", url='" + url + '\'' +
                ", extra='" + extra + '\'' +
                ", isShowNotify=" + showNotify +
                '}';
    }
}
