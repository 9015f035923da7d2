/*
 * Runs one HTTP download for a single DownloadInfo record, and resumes from a partial file on disk
 * when one is found. run() checks the target file and either finishes at once or calls
 * enqueueRequest, which sends an asynchronous OkHttp call. The callback validates the status code
 * in handleResponseCode, which may send a new request on a 304, a changed validator or a redirect.
 * It then reads headers and opens the output file in handleHeaders, and streams the body in
 * writeResponseBody. Most paths end in finishDownload, which releases the wake lock and writes the
 * final status, path and retry data to the download provider. Status, bytesSoFar, etag and
 * filePath live in fields shared across these steps.
 */
package com.cmcm.download.framework;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.state.DownloadInfo;
import com.cmcm.download.state.OutputTarget;
import com.cmcm.download.util.AppContextHolder;
import com.cmcm.download.util.DLogger;
import com.cmcm.download.util.DebugFlags;
import com.cmcm.download.util.DownloadFileUtils;
import com.cmcm.download.util.DownloadUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadThread extends Thread {

    /**
     * Fixed at 1, so the loops in onResponse and deleteTempFiles run once. The single pass starts
     * at offset 0, because threadDownloadSize is multiplied by 0.
     */
    private final int threadCount = 1;
    /**
     * Seeded from info.flags and incremented once per resolved Location header. finishDownload
     * packs it into the "method" column shifted left by 28 bits.
     */
    private int redirectCount;
    /**
     * The URL of the next request. It starts as info.uri and is replaced by each resolved redirect
     * target.
     */
    private String url;
    /**
     * An empty string means no validator. When it is non-empty and differs from a response's ETag,
     * handleResponseCode discards the partial file and starts over.
     */
    private String etag;
    private DownloadInfo info;
    private Context context;
    private static String TAG = "DownloadThread2";
    /**
     * Persisted in the "referer" column by handleHeaders and read back from info.referer in run
     * when resuming.
     */
    private String lastModified;
    /**
     * Path of the output file. deleteTempFiles sets it to "", and finishDownload sets it to null
     * after deleting the file on an error status.
     */
    private String filePath;
    // 以下字段是http请求得到的相应数据
    private String contentLength;
    private String acceptRanges;
    private String contentDisposition;
    private String contentLocation;
    private String transferEncoding;
    private String mimeType;

    private Uri downloadUri;
    // 重试相关的数据
    private boolean retryLater = false;
    private int retryAfterSeconds = 0;
    /**
     * Numeric download status written to the "status" column. DownloadContract.isError, isSuccess
     * and isCompleted classify it.
     */
    private int status = 491;
    // 文件输出相关的数据
    private File outputFile = null;
    /**
     * Counts all bytes in the output file, including those found on disk before this run. run
     * casts the file length to int.
     */
    private int bytesSoFar = 0;
    // 上次通知文件下载进度的时候，已下载的文件大小
    private int lastNotifiedBytes = 0;
    // 是否支持断点续传
    private boolean continueDownload = false;
    // 不需要更新任务状态
    private boolean reEntryNoNotify = false;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Used with lastNotifiedBytes to throttle progress writes in writeResponseBody.
     */
    private long lastNotifyTime = 0;
    /**
     * Set once any byte is written. finishDownload then stores numfailed as 1 instead of
     * incrementing it.
     */
    private boolean madeProgress = false;

    /**
     * Only stores the arguments. All work happens in run() after the thread is started.
     */
    public DownloadThread(Context context, DownloadInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public final void run() {

        DLogger.logInfo(TAG, String.format("enter DownloadThread.run(), pkgName:%s, URL:%s", info.packageName, info.uri));

        // Returns before the row is marked or the wake lock is taken, so an empty URI leaves the
        // database status unchanged.
        if (TextUtils.isEmpty(info.uri)) {
            DLogger.logError(TAG, "mInfo.mUri is null.");
            return;
        }

        Uri downloadUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, info.id);
        boolean done = false;

        // Marks the row with status 194 before any file or network work begins.
        DownloadDbProxy.setItemStatus(context, downloadUri, 194);

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the asynchronous call proceeds.
        // finishDownload releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CMDownloadManager");
        wakeLock.acquire();

        filePath = info.filePath;
        // Continues the redirect count from the value stored with the record, rather than starting
        // from zero.
        redirectCount = info.flags;
        url = info.uri;
        // parseMimeType turns a null info.mimeType into null, which lets handleHeaders fill it
        // from Content-Type later.
        mimeType = parseMimeType(info.mimeType);
        this.downloadUri = Uri.parse(DownloadContract.CONTENT_URI + "/" + info.id);

        // Resume state starts cleared. The checks below either restore it from the record or leave
        // it cleared.
        bytesSoFar = 0;
        etag = "";
        lastModified = "";

        info.threadStarted = true;

        // A path outside the download directory fails with 562, and a missing file starts a fresh
        // download. An empty file is deleted and started fresh. A file at least totalBytes long
        // finishes with 200, and any other size resumes.
        if (filePath != null) {
            if (!DownloadFileUtils.isInDownloadDir(filePath, context)) {
                status = 562;
                finishDownload();
                done = true;
            } else {
                File file = new File(filePath);
                if (!file.exists()) {
                    deleteTempFiles();
                    lastNotifiedBytes = bytesSoFar;
                } else {
                    long fileLength = file.length();
                    if (fileLength == 0) {
                        file.delete();
                        filePath = null;
                        lastNotifiedBytes = bytesSoFar;
                    } else {
                        // Example: a 3000-byte file with totalBytes 10000 resumes with Range
                        // "bytes=3000-". If totalBytes were 3000, the download finishes as 200
                        // with no network call.
                        bytesSoFar = (int) fileLength;
                        if (info.totalBytes > 0 && bytesSoFar >= info.totalBytes) {
                            status = 200;
                            reEntryNoNotify = false;
                            DLogger.logInfo(TAG,
                                    String.format("exit DownloadThread.run. finalStatus:%d, total:%d, sofar:%d",
                                            status, info.totalBytes, bytesSoFar));
                            finishDownload();
                            done = true;
                        } else {
                            if (info.totalBytes != -1) {
                                // A total of -1 means unknown and leaves contentLength null.
                                // Otherwise the end-of-stream check compares against the full file
                                // size, not the size of the remaining range.
                                contentLength = Long.toString(info.totalBytes);
                            }
                            etag = info.etag;
                            lastModified = info.referer;
                            continueDownload = true;
                            lastNotifiedBytes = bytesSoFar;
                        }
                    }
                }
            }
        } else {
            deleteTempFiles();
            lastNotifiedBytes = bytesSoFar;
        }

        if (!done) {
            // Only the first request sends If-None-Match and If-Modified-Since. Requests sent
            // again after a 304, a validator change or a redirect pass false.
            enqueueRequest(true);
        }
    }

    /**
     * A new OkHttpClient is built for each request. enqueue runs the callback on an OkHttp
     * dispatcher thread, so run() returns right away and the fields are changed from that thread
     * afterwards.
     */
    private void enqueueRequest(boolean putRangeAndEtag) {
        Request.Builder builder = new Request.Builder()
                .url(url);

        if (info.cookieData != null) {
            builder.addHeader("Cookie", info.cookieData);
        }

        if (continueDownload) {
            if (putRangeAndEtag) {
                if (etag != null) {
                    builder.addHeader("If-None-Match", etag);
                }
                if (lastModified != null) {
                    builder.addHeader("If-Modified-Since", lastModified);
                }
            }
            // HTTP header names are case-insensitive. Example: bytesSoFar 3000 gives
            // "bytes=3000-", which asks for everything from offset 3000 to the end.
            builder.addHeader("RANGE", "bytes=" + bytesSoFar + "-");
        }

        Request request = builder.build();

        OkHttpClient client = new OkHttpClient();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                Log.d(TAG, "IOException trying to execute request for " + info.uri + " : " + e);
                if (DebugFlags.DEBUG) {

                    if (DownloadFileUtils.isNetworkAvailable(context)) {
                        Log.i(TAG, "Execute Failed " + info.id + ", Net Up");
                    } else {
                        Log.i(TAG, "Execute Failed " + info.id + ", Net Down");
                    }
                }

                // With no network the status is 193 and retryLater stays false. With the network
                // up and fewer than 5 prior failures the download retries later. Otherwise it ends
                // with 567.
                if (!DownloadFileUtils.isNetworkAvailable(context)) {
                    status = 193;
                } else if (info.numFailed < 5) {
                    status = 193;
                    retryLater = true;
                } else {
                    retryLater = false;
                    status = 567;
                }
                finishDownload();
            }

            @Override
            public final void onResponse(Call call, Response response) {

                // False means handleResponseCode has either sent a new request, called
                // finishDownload, or seen null headers. Only the body is closed here.
                if (!handleResponseCode(response.headers(), response.code())) {
                    closeQuietly(response.body());
                    return;
                }
                try {
                    // An early return here still runs the finally below, so finishDownload records
                    // the status handleHeaders set.
                    if (!handleHeaders(response.headers())) {
                        return;
                    }
                    ResponseBody responseBody = response.body();
                    try {
                        long responseBodyLength = responseBody.contentLength();
                        // filePath is the path handleHeaders just opened for a fresh download, or
                        // the resumed path kept from run.
                        outputFile = new File(filePath);
                        // With threadCount 1 the loop runs once with downloadSize 0.
                        // writeResponseBody then replaces that offset with the position stored in
                        // the cache file, if there is one.
                        long threadDownloadSize = responseBodyLength / threadCount;
                        for (int i = 0; i < threadCount; i++) {
                            long downloadSize = threadDownloadSize * i;
                            writeResponseBody(downloadSize, response);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Log.d(TAG, "onResponse finally ");
                    // Runs on success and on any exception, so every response that passes the code
                    // and header checks ends in finishDownload.
                    closeQuietly(response.body());
                    finishDownload();
                }
            }
        });
    }

    /**
     * Returns true only for 200 on a fresh download or 206 on a resume. For any other code it
     * either sends a new request or sets status and calls finishDownload, and in both cases
     * returns false.
     */
    private boolean handleResponseCode(Headers headers, int responseCode) {

        if (headers == null) {
            return false;
        }

        DLogger.logDebug(TAG, "response code = " + responseCode + "; continueDownload = " + continueDownload);

        // On a 304 while resuming, the request is sent again without the conditional headers but
        // still with Range.
        if (continueDownload && responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            enqueueRequest(false);
            return false;
        }

        // restart from scratch if the server's ETag or Last-Modified changed
        boolean headerChanged = false;
        if (headers != null) {
            String newETag = headers.get("ETag");
            // ETag is compared first. Last-Modified is checked only when no ETag is stored or the
            // ETags match. deleteTempFiles clears continueDownload, so the new request has no
            // Range header.
            if (!TextUtils.isEmpty(etag) && !etag.equals(newETag)) {
                headerChanged = true;
            } else {
                String newLmd = headers.get("Last-Modified");
                if (!TextUtils.isEmpty(lastModified) && !lastModified.equals(newLmd)) {
                    headerChanged = true;
                }
            }
        }
        if (headerChanged) {
            deleteTempFiles();
            enqueueRequest(false);
            return false;
        }

        // Retry-After is clamped: negative becomes 0, 0 to 29 becomes 30, and over 86400 becomes
        // 86400. Then 0 to 30 random seconds are added and the sum is converted to milliseconds.
        // Example: "10" becomes 30, plus 15 random is 45, stored as 45000. A non-numeric header
        // leaves 0. A 503 with 5 or more failures falls through to the error branch.
        if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE && info.numFailed < 5) {
            status = 193;
            retryLater = true;
            String retryAfterHeader = headers.get("Retry-After");
            if (null != retryAfterHeader) {
                try {
                    if (DebugFlags.DEBUG) {
                        Log.v(TAG, "Retry-After :" + retryAfterHeader);
                    }
                    retryAfterSeconds = Integer.parseInt(retryAfterHeader);
                    if (retryAfterSeconds < 0) {
                        retryAfterSeconds = 0;
                    } else {
                        if (retryAfterSeconds < 30) {
                            retryAfterSeconds = 30;
                        } else {
                            if (retryAfterSeconds > 86400) {
                                retryAfterSeconds = 86400;
                            }
                        }
                        retryAfterSeconds += DownloadFileUtils.random.nextInt(31);
                        retryAfterSeconds *= 1000;
                    }
                } catch (NumberFormatException ex) {
                    // ignored
                }
            }
            finishDownload();
            return false;
        }

        // A failed URI parse ends with status 400. A missing Location leaves url unchanged, so the
        // same URL is requested again.
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307) {
            if (!handleRedirect(headers)) {
                finishDownload();
                return false;
            }
            enqueueRequest(false);
            return false;
        }

        // Error codes are stored as they are. Other 3xx codes map to 493. A 200 while resuming,
        // where the server ignored Range, maps to 412. Anything else, such as 206 on a fresh
        // download, maps to 494.
        if (!(!continueDownload && responseCode == HttpURLConnection.HTTP_OK)
                && !(continueDownload && responseCode == HttpURLConnection.HTTP_PARTIAL)) {

            if (DownloadContract.isError(responseCode)) {
                status = responseCode;
            } else {
                if (responseCode >= 300 && responseCode < 400) {
                    status = 493;
                } else {
                    if (continueDownload && responseCode == HttpURLConnection.HTTP_OK) {
                        status = 412;
                    } else {
                        status = 494;
                    }
                }
            }
            deleteTempFiles();
            finishDownload();
            return false;
        }
        return true;
    }

    /**
     * Resets all resume state to a fresh download and deletes the cache file and the output file.
     * The cache file is deleted first, because getDownloadDir derives the directory from filePath
     * before it is cleared.
     */
    private void deleteTempFiles() {

        continueDownload = false;
        etag = "";
        lastModified = "";
        bytesSoFar = 0;
        lastNotifiedBytes = 0;

        for (int i = 0; i < threadCount; i++) {
            String downloadDir = getDownloadDir();
            if (!TextUtils.isEmpty(downloadDir)) {
                File cache = new File(downloadDir, getCacheFileName());
                if (cache.exists()) {
                    cache.delete();
                }
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File finalFile = new File(filePath);
        if (finalFile.exists()) {
            finalFile.delete();
        }
        // Set to "" rather than null. handleHeaders assigns the new path on the next fresh
        // response.
        filePath = "";
    }

    /**
     * When resuming, it returns at once and keeps the stored validators and path. On a fresh
     * download it captures the headers, requires a size unless noIntegrity is set, creates the
     * target file, and writes path, validators, mime type and total to the row.
     */
    private boolean handleHeaders(Headers headers) {
        if (headers == null) {
            return false;
        }

        if (continueDownload) {
            return true;
        }

        acceptRanges = headers.get("Accept-Ranges");
        contentDisposition = headers.get("Content-Disposition");
        contentLocation = headers.get("Content-Location");
        if (mimeType == null) {
            mimeType = parseMimeType(headers.get("Content-Type"));
        }
        etag = headers.get("ETag");
        lastModified = headers.get("Last-Modified");
        this.transferEncoding = headers.get("Transfer-Encoding");
        // When Transfer-Encoding is present, Content-Length is ignored and the total is stored as
        // -1.
        if (this.transferEncoding == null) {
            contentLength = headers.get("Content-Length");
        } else {
            if (DebugFlags.DEBUG) {
                Log.v(TAG, "ignoring content-length because of xfer-encoding");
            }
        }
        Log.v(TAG, "Accept-Ranges: " + acceptRanges);
        Log.v(TAG, "Content-Disposition: " + contentDisposition);
        Log.v(TAG, "Content-Length: " + contentLength);
        Log.v(TAG, "Content-Location: " + contentLocation);
        Log.v(TAG, "Content-Type: " + mimeType);
        Log.v(TAG, "ETag: " + etag);
        Log.v(TAG, "Transfer-Encoding: " + this.transferEncoding);
        Log.v(TAG, "Last-Modified: " + lastModified);

        // Example: no Content-Length with "chunked" is allowed. No Content-Length with any other
        // or missing transfer encoding fails with 411 unless info.noIntegrity is set.
        boolean noSizeInfo = (contentLength == null)
                && (this.transferEncoding == null || (!this.transferEncoding.equalsIgnoreCase("chunked")));
        if (!info.noIntegrity && noSizeInfo) {
            status = 411;
            return false;
        }

        OutputTarget out = null;

        try {
            // A Content-Length outside int range makes parseInt throw NumberFormatException. The
            // catch in onResponse handles it, and then finishDownload runs.
            out = DownloadFileUtils.openDownloadFile(context, info.uri, info.hint, contentDisposition, contentLocation,
                    mimeType, info.destination, contentLength != null ? Integer.parseInt(this.contentLength) : 0);
        } catch (FileNotFoundException e) {
            status = 563;
            e.printStackTrace();
            return false;
        }

        // A null stream means openDownloadFile could not provide the file, and its flags field
        // carries the status code to record.
        if (out.stream == null) {
            status = out.flags;
            return false;
        }

        try {
            // Only the path is kept. writeResponseBody reopens the file with RandomAccessFile.
            out.stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        filePath = out.path;

        if (DebugFlags.DEBUG) {
            Log.v(TAG, "writing " + info.uri + " to " + filePath);
        }

        ContentValues values = new ContentValues();
        values.put("_data", filePath);
        if (etag != null) {
            values.put("etag", etag);
        }
        if (lastModified != null) {
            // The Last-Modified value goes into the "referer" column, the same column run reads on
            // resume.
            values.put("referer", lastModified);
        }
        if (mimeType != null) {
            values.put("mimetype", mimeType);
        }
        // -1 marks an unknown length, matching the totalBytes != -1 check in run.
        values.put("total_bytes",
                this.contentLength != null ? Integer.parseInt(this.contentLength) : -1);
        DownloadDbProxy.updateItem(context, downloadUri, values);
        return true;
    }

    /**
     * Location is resolved against info.uri, the original request URI, not the current url. So a
     * relative target is always relative to the first address.
     */
    private boolean handleRedirect(Headers headers) {

        String location = headers.get("Location");

        if (null != location) {
            if (DebugFlags.DEBUG) {
                Log.v(TAG, "Location :" + location);
            }
            try {
                URI base = new URI(info.uri);
                URI referral = new URI(location);
                url = base.resolve(referral).toString();
            } catch (URISyntaxException e) {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "Couldn't resolve redirect URI " + location + " for " + info.uri);
                }
                status = 400;
                return false;
            }
            redirectCount++;
        }
        return true;
    }

    /**
     * Setting wakeLock to null afterwards makes a second call skip the release.
     */
    private void finishDownload() {
        DLogger.logInfo(TAG, String.format("enter DownloadThread.run finally. bReEntryNoNotify:%b", reEntryNoNotify));
        info.threadStarted = false;

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if (reEntryNoNotify) {
            return;
        }

        if (filePath != null) {
            // On an error status the partial file is removed and the "_data" column is written as
            // null.
            if (DownloadContract.isError(status)) {
                File file = new File(filePath);
                file.delete();
                filePath = null;
            } else if (DownloadContract.isSuccess(status)) {
                FileOutputStream fd = null;
                try {
                    // Append mode opens the file without truncating it. sync() forces the written
                    // data to storage before the success status is recorded.
                    fd = new FileOutputStream(filePath, true);
                    fd.getFD().sync();
                } catch (FileNotFoundException e) {
                    Log.w(TAG, "file " + filePath + " not found: " + e);
                } catch (SyncFailedException e) {
                    Log.w(TAG, "file " + filePath + " sync failed: " + e);
                } catch (IOException e) {
                    Log.w(TAG, "IOException trying to sync " + filePath + ": " + e);
                } catch (RuntimeException e) {
                    Log.w(TAG, "exception while syncing file: ", e);
                } finally {

                    if (fd != null) {
                        try {
                            fd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        int finalStatus = status;

        boolean retry = retryLater;
        int restartAfterSeconds = retryAfterSeconds;
        boolean madeProgress = this.madeProgress;

        // 检查下载的文件是否是有效的apk文件
        String path = filePath;
        String url = this.url;
        String mimetype = mimeType;
        boolean showNotify = info.showNotify;
        // A successful download with the APK mime type that PackageManager cannot parse is changed
        // to status 564 and deleted. Its path is still written to "_data".
        if (DownloadContract.isCompleted(finalStatus)
                && DownloadContract.isSuccess(finalStatus)
                && "application/vnd.android.package-archive".equals(mimetype)
                && !isValidApk(context, path)) {
            finalStatus = 564;
            new File(path).delete();
        }

        ContentValues values = new ContentValues();
        values.put("status", finalStatus);
        values.put("_data", path);
        // Both branches store a value equal to info.uri, so a redirected url is not saved to the
        // "uri" column.
        if (url != null) {
            if (!info.uri.equals(url)) {
                values.put("uri", info.uri);
            } else {
                values.put("uri", url);
            }
        }
        values.put("mimetype", mimetype);
        values.put("lastmod", System.currentTimeMillis());

        // The retry delay fills the low bits and redirectCount sits from bit 28 up. Example: 45000
        // ms with 2 redirects gives 2·268435456 + 45000 = 536915912.
        values.put("method", restartAfterSeconds + (redirectCount << 28));

        // Example: numFailed 4 with no progress is stored as 5. On the next failure the "numFailed
        // < 5" checks fail and the download ends with 567, 565 or 566.
        if (!retry) {
            values.put("numfailed", 0);
        } else if (madeProgress) {
            values.put("numfailed", 1);
        } else {
            values.put("numfailed", info.numFailed + 1);
        }

        if (finalStatus == 200) {
            DLogger.logInfo("GMDLDMGR", "Downloads.STATUS_SUCCESS before notifyDownloadCompleted");
        }

        DownloadDbProxy.updateItem(context, ContentUris.withAppendedId(DownloadContract.CONTENT_URI, info.id), values);

        if (finalStatus == 200) {
            DLogger.logInfo("GMDLDMGR", "Downloads.STATUS_SUCCESS after notifyDownloadCompleted");
        }

        if (DownloadContract.isCompleted(finalStatus)) {
            DownloadInfo downloadInfo = info;
            if (downloadInfo.uri.endsWith("apk")) {
                "application/vnd.android.package-archive".equals(downloadInfo.mimeType);
            }
        }

        if (DownloadContract.isCompleted(finalStatus) && DownloadContract.isSuccess(finalStatus)
                && "application/vnd.android.package-archive".equals(mimetype) && showNotify) {
            Log.d(TAG, "download succ " + path);
        }
    }

    /**
     * Returns the parent directory of filePath when it contains a slash. Otherwise it returns the
     * app's external Downloads directory. It returns null when no context is available or external
     * storage has no directory.
     */
    private String getDownloadDir() {

        if (!TextUtils.isEmpty(filePath)) {
            int start = filePath.lastIndexOf("/");
            if (start != -1) {
                return filePath.substring(0, start);
            }
        }

        if (context == null) {
            context = AppContextHolder.context;
        }

        if (context == null) {
            return null;
        }

        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalFilesDir == null) {
            return null;
        }
        return externalFilesDir.getPath();
    }

    /**
     * The fixed "thread0_" prefix matches the single pass set by threadCount.
     */
    private String getCacheFileName() {

        return "thread0_" +
                DownloadUtils.getFileName(info.hint) + ".cache";

    }

    /**
     * Streams the body into outputFile starting at pos and records the absolute write position in
     * the cache file after every chunk. The loop ends by setting status for a pause, cancel, read
     * error, length mismatch or success.
     */
    private void writeResponseBody(long pos, Response response) throws IOException {

        String downloadDir = getDownloadDir();
        if (TextUtils.isEmpty(downloadDir)) {
            return;
        }

        // the cache file holds the write position for resuming
        File cache = new File(downloadDir, getCacheFileName());
        // Opening in "rwd" mode creates the cache file if it is missing, so the exists() check
        // below passes. It also writes each content update synchronously to storage.
        RandomAccessFile tfd = new RandomAccessFile(cache, "rwd");
        RandomAccessFile fd = null;
        try {
        if (cache.exists()) {
            String readLine = tfd.readLine();
            try {
                if (!TextUtils.isEmpty(readLine)) {

                    // A stored position replaces the pos argument. An unparsable line keeps the
                    // argument.
                    pos = Integer.parseInt(readLine);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        InputStream inputStream = response.body().byteStream();

        fd = new RandomAccessFile(outputFile, "rw");
        // "rw" mode does not truncate, so the resumed bytes are written after the existing data at
        // pos.
        fd.seek(pos);

        byte body[] = new byte[4096];
        int bytesRead = -1;

        long currentPos = 0;
        int bytesWritten = 0;

        innerLoop:
        while (true) {

            try {
                bytesRead = inputStream.read(body);
            } catch (IOException e) {

                // Progress is saved first. A resumable download retries under the same rules as
                // onFailure, with 565 after 5 failures. Resumable means force_resume_download is
                // set in extra, noIntegrity is set, or etag is non-null. Otherwise the status is
                // 412.
                String state = DownloadFileUtils.isNetworkAvailable(context) ? " Net Up" : " Net Down";
                DLogger.logInfo("GMDLDMGR", "Read Failed " + info.id + state);

                ContentValues finalValues = new ContentValues();
                finalValues.put("current_bytes", bytesSoFar);
                DownloadDbProxy.updateItem(context, this.downloadUri, finalValues);

                if (Boolean.valueOf(DownloadUtils.getJsonString(info.extra, "force_resume_download"))
                        || info.noIntegrity || this.etag != null) {
                    if (!DownloadFileUtils.isNetworkAvailable(context)) {
                        status = 193;
                    } else if (info.numFailed < 5) {
                        status = 193;
                        retryLater = true;
                    } else {
                        Log.v(TAG, "download IOException for " + info.uri + " : " + e);
                        status = 565;
                    }
                } else {
                    Log.v(TAG, "download IOException for " + info.uri + " : " + e);
                    status = 412;
                }
                break innerLoop;
            }

            if (bytesRead != -1) {
                fd.write(body, 0, bytesRead);
                bytesWritten += bytesRead;
                // This is the absolute offset in the output file. Example: pos 3000 plus two
                // 4096-byte chunks gives 11192.
                currentPos = bytesWritten + pos;

                tfd.seek(0);
                tfd.write(String.valueOf(currentPos).getBytes("UTF-8"));

                bytesSoFar += bytesRead;
                madeProgress = true;

                long now = System.currentTimeMillis();

                // The database is written only when more than 4096 bytes arrived and more than 1.5
                // seconds passed since the last write.
                if (bytesSoFar - lastNotifiedBytes > 4096 &&
                        now - lastNotifyTime > 1500) {
                    ContentValues values = new ContentValues();
                    values.put("current_bytes", bytesSoFar);
                    DownloadDbProxy.updateItem(context, this.downloadUri, values);
                    lastNotifiedBytes = bytesSoFar;
                    lastNotifyTime = now;
                }

                // info.control is read under info's monitor. A value of 1 pauses with status 193
                // and retryLater left false.
                synchronized (info) {
                    if (info.control == 1) {
                        DLogger.logInfo("GMDLDMGR", "paused " + info.uri);
                        status = 193;
                        Log.d(TAG, "current id = " + Thread.currentThread().getId()
                                + "; total = " + response.body().contentLength() + "; current = " + bytesSoFar
                                + "; progress =" + currentPos);
                        break innerLoop;
                    }
                }

                // Status 490 on the record cancels the download. This is checked after each chunk.
                if (info.status == 490) {
                    DLogger.logInfo("GMDLDMGR", "canceled " + info.uri);
                    status = 490;
                    break innerLoop;
                }
            } else {

                // bytesSoFar includes bytes that were already on disk, and contentLength holds the
                // full size when resuming. Example: contentLength "10000" and bytesSoFar 9000
                // gives a retry when etag is known, or 411 when it is not.
                Log.d(TAG, "current id = " + Thread.currentThread().getId()
                        + "; total = " + response.body().contentLength() + "; current = " + bytesSoFar
                        + "; progress =" + currentPos);
                ContentValues values = new ContentValues();
                values.put("current_bytes", bytesSoFar);
                if (this.contentLength == null) {
                    values.put("total_bytes", bytesSoFar);
                }
                DownloadDbProxy.updateItem(context, this.downloadUri, values);

                if (this.contentLength != null && bytesSoFar != Integer.parseInt(this.contentLength)) {
                    if (info.noIntegrity || this.etag != null) {
                        if (!DownloadFileUtils.isNetworkAvailable(context)) {
                            status = 193;
                        } else if (info.numFailed < 5) {
                            status = 193;
                            retryLater = true;
                        } else {
                            Log.v(TAG, "closed socket for " + info.uri);
                            status = 566;
                        }
                    } else {
                        Log.d(TAG, "mismatched content length " + info.uri);
                        status = 411;
                    }
                } else {
                    status = 200;
                }
                break innerLoop;
            }
        }

        } finally {
            // Closes both files. onResponse closes the response body.
            closeQuietly(fd, tfd);
        }
    }

    /**
     * Returns true only when PackageManager can parse the archive. A null result or any exception
     * gives false.
     */
    private static boolean isValidApk(Context context, String downloadTargetFileName) {
        try {
            if (context.getPackageManager().getPackageArchiveInfo(downloadTargetFileName, PackageManager.GET_ACTIVITIES) != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lowercases the type and drops any parameters after ';'. Example: "Text/HTML; charset=UTF-8"
     * becomes "text/html". Null input throws NullPointerException inside, which is caught, so the
     * method returns null.
     */
    private static String parseMimeType(String contentType) {
        try {
            String type = contentType.trim().toLowerCase(Locale.ENGLISH);

            int semicolonIndex = type.indexOf(';');
            if (semicolonIndex != -1) {
                type = type.substring(0, semicolonIndex);
            }
            return type;
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Closes each non-null entry and logs IOException without rethrowing. Nulling the slots
     * affects only the varargs array, not the caller's variables.
     */
    private static void closeQuietly(Closeable... closeables) {
        for (int i = 0; i < closeables.length; i++) {
            try {
                if (closeables[i] != null) {
                    closeables[i].close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeables[i] = null;
            }
        }
    }
}
