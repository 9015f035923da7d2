package com.cmcm.download.state;

import com.cmcm.download.util.DownloadFileUtils;

/**
 * In-memory copy of one row of the downloads table, kept by DownloadService and handed to the
 * DownloadThread that runs it. control 1 pauses a running thread, status 490 cancels it.
 */
public final class DownloadInfo {
    public int id;
    public String uri;
    public boolean noIntegrity;
    public String hint;
    public String filePath;
    public String packageName;
    public String mimeType;
    public int destination;
    public int visibility;
    public int control;
    public int status;
    public int numFailed;
    public int retryAfter;
    public int flags;
    public long lastMod;
    public String notificationPackage;
    public String notificationClass;
    public String notificationExtras;
    public String cookieData;
    public String userAgent;
    public String referer;
    public long totalBytes;
    public long currentBytes;
    public String etag;
    public boolean scanned;
    public String extra;
    public boolean onlyWifi;
    public boolean showNotify;
    // Spreads retries of failed downloads: 0..1000 ms added to each 30 s step.
    public int randomOffset;
    // Set while a DownloadThread owns this row; the thread clears it when it finishes.
    public volatile boolean threadStarted;

    public DownloadInfo(int id, String uri, boolean noIntegrity, String hint, String filePath, String apkId,
                        String mimeType, int destination, int visibility, int control, int status, int numFailed,
                        int retryAfter, int flags, long lastMod, String notificationPackage, String notificationClass,
                        String notificationExtras, String cookieData, String userAgent, String referer, long totalBytes,
                        long currentBytes, String etag, boolean scanned, String extra, boolean onlyWifi) {
        this.id = id;
        this.uri = uri;
        this.noIntegrity = noIntegrity;
        this.hint = hint;
        this.filePath = filePath;
        this.packageName = apkId;
        this.mimeType = mimeType;
        this.destination = destination;
        this.visibility = visibility;
        this.control = control;
        this.status = status;
        this.numFailed = numFailed;
        this.retryAfter = retryAfter;
        this.flags = flags;
        this.lastMod = lastMod;
        this.notificationPackage = notificationPackage;
        this.notificationClass = notificationClass;
        this.notificationExtras = notificationExtras;
        this.cookieData = cookieData;
        this.userAgent = userAgent;
        this.referer = referer;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.etag = etag;
        this.scanned = scanned;
        this.extra = extra;
        this.onlyWifi = onlyWifi;
        this.showNotify = visibility == 1;
        this.randomOffset = DownloadFileUtils.random.nextInt(1001);
    }

    /**
     * A download needs a network; a row kept for the non-roaming cache (destination 3) also
     * waits while roaming.
     */
    public boolean canDownload(boolean networkAvailable, boolean roaming) {
        if (!networkAvailable) {
            return false;
        }
        return !(roaming && destination == 3);
    }
}
