/*
 * Keeps an in-memory list of DownloadInfo objects in step with the rows of the download content
 * provider and starts download work for rows that are ready. Every onStart and every provider
 * change calls startUpdateThread, which sets a request flag under lock and starts a single
 * UpdateThread if none is alive. That thread repeats a pass for as long as the flag keeps being
 * set. Each pass queries all rows by _id and merges them into downloadInfos, where addDownloadInfo
 * and updateDownloadInfo adjust statuses, write them back and submit DownloadThread tasks to a
 * three-thread pool. When no more requests arrive the thread may stop the service, and sets an
 * alarm for the earliest pending retry.
 */
package com.cmcm.download.framework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.state.DownloadInfo;
import com.cmcm.download.util.DebugFlags;
import com.cmcm.download.util.DLogger;
import com.cmcm.download.util.DownloadFileUtils;
import com.cmcm.download.util.NetworkUtils;
import com.cmcm.download.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadService extends Service
{
    /**
     * The one live pass thread, or null between runs; it is read and written only under lock, and
     * run() throws if it finds itself replaced.
     */
    private UpdateThread updateThread;
    /**
     * Set by every startUpdateThread call and cleared at the start of each pass, so a change
     * arriving during a pass forces one more pass; guarded by lock.
     */
    private boolean updateRequested;
    private DownloadObserver downloadObserver;
    private final ExecutorService downloadExecutor;
    /**
     * Mirror of the provider rows, kept in ascending _id order by the merge in UpdateThread so it
     * can be walked in step with a cursor sorted by _id.
     */
    private ArrayList<DownloadInfo> downloadInfos;
    /**
     * Taken from the key_check_download_thread extra on each onStart and reset to false when the
     * extra or the intent is absent; markInstalledApk does nothing unless it is true.
     */
    private boolean checkDownloadThread;
    private static final int THREAD_POOL_SIZE = 3;
    /**
     * Scratch buffers reused by getStringIfChanged across calls and released when the pass thread
     * exits.
     */
    private CharArrayBuffer newStringBuffer;
    private CharArrayBuffer stringBuffer;
    /**
     * Zero-length array used only as a monitor object for updateThread and updateRequested.
     */
    private final byte[] lock;
    /**
     * Static and volatile so other threads see the latest value: true from onCreate until
     * onDestroy.
     */
    private static volatile boolean running = false;
    /**
     * Read once in onCreate; while false, isCompletedAndVisible always returns false.
     */
    private boolean downloadAllowed;
    
    public DownloadService() {
        // Fixed pool: at most three DownloadThread tasks run at once and further ones wait in the
        // pool's queue.
        this.downloadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        this.lock = new byte[0];
    }
    
    @Override
    public IBinder onBind(final Intent intent) {
        // Started-only service: onBind never returns a binder.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }
    
    @Override
    public void onCreate() {
        DLogger.logInfo("GMDLDMGR", "enter DownloadService.onCreate()");
		running = true;
        super.onCreate();
        if (DebugFlags.DEBUG) {
            Log.v("CMDownloadManager", "Service onCreate");
        }
        this.downloadInfos = new ArrayList<DownloadInfo>();
        this.downloadObserver = new DownloadObserver();
        // Descendant notifications are on, so a change to any single row URI under the content URI
        // also triggers a pass.
        this.getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, true, this.downloadObserver);
        this.downloadAllowed = SystemUtils.isDownloadAllowed(this.getApplicationContext());
        // Runs a first pass straight away, so rows already in the provider are picked up without
        // waiting for a change.
        this.startUpdateThread();
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The base implementation calls onStart, where the reason handling lives.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        DLogger.logInfo("GMDLDMGR", String.format("DownloadService.onStart   begin: %d", startId));
        int reasonType = 0;
        this.checkDownloadThread = false;
        if (intent != null) {
            this.checkDownloadThread = intent.getBooleanExtra("key_check_download_thread", false);
            reasonType = intent.getIntExtra("key_reason_type", 0);
        }
        // A reasonType of 0, or a missing intent, matches no case and only requests a pass. Cases
        // 3 and 5 make the same call.
        switch (reasonType) {
            case 1: {
                DownloadDbProxy.resumeAll(this.getApplicationContext(), true);
                break;
            }
            case 2: {
                DownloadDbProxy.pauseAll(this.getApplicationContext(), true);
                break;
            }
            case 3: {
                DownloadDbProxy.resumeAll(this.getApplicationContext(), false);
                break;
            }
            case 4: {
                DownloadDbProxy.pauseAll(this.getApplicationContext(), false);
                break;
            }
            case 5: {
                DownloadDbProxy.resumeAll(this.getApplicationContext(), false);
                break;
            }
            default: {
                break;
            }
        }
        // Requests a pass whether or not a reason was given.
        this.startUpdateThread();
    }
    
    @Override
    public void onDestroy() {
		running = false;
        DLogger.logError("DownloadService", "DownloadService [onDestroy] " + this.hashCode());
        this.getContentResolver().unregisterContentObserver(this.downloadObserver);
        // shutdown stops new submissions; tasks already queued or running still finish.
        this.downloadExecutor.shutdown();
        super.onDestroy();
    }
    
    private void startUpdateThread() {
        synchronized (this.lock) {
            // Set even when a thread already exists: the running thread sees it at its next check
            // and makes another pass instead of exiting.
            this.updateRequested = true;
            if (this.updateThread == null) {
                this.updateThread = new UpdateThread();
                this.updateThread.start();
            }
        }
    }
    
    
    private class UpdateThread extends Thread
    {
        public UpdateThread() {
            super("Download Service");
        }
        
        @Override
        public final void run() {
            // Niceness 10 runs the scan below the default thread priority.
            android.os.Process.setThreadPriority(10);
            final ContentValues values = new ContentValues();
            // Once per thread start, rows whose status lies in 200-299 or 400-599 get visibility
            // 0; a failure here is printed and the thread carries on.
            values.put("visibility", 0);
            try {
                DownloadService.this.getContentResolver().update(DownloadContract.CONTENT_URI, values, "(status >= 200 AND status < 300) OR (status >= 400 AND status < 600)", (String[])null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Cleanup also runs once per thread start, before the first pass, not on every pass.
            trimDatabase(DownloadService.this);
            purgeSpuriousFiles(DownloadService.this);
            // Set during a pass when some entry is final and visible or is due to run now; when
            // set, the thread leaves the service running at exit. wakeUp holds the smallest
            // positive retry delay in milliseconds, Long.MAX_VALUE meaning none.
            boolean needCallStopSelf = false;
            long wakeUp = Long.MAX_VALUE;
            while (true) {
                // The exit check and the flag reset share the lock with startUpdateThread, so a
                // request is either seen here or finds updateThread already null and starts a new
                // thread; none is lost.
                synchronized (DownloadService.this.lock) {
                    if (DownloadService.this.updateThread != this) {
                        throw new IllegalStateException("multiple UpdateThreads in DownloadService");
                    }
                    if (!DownloadService.this.updateRequested) {
                        DownloadService.this.updateThread = null;
                        // stopSelf happens only when the last pass found nothing final-and-visible
                        // and nothing due now.
                        if (!needCallStopSelf) {
                            DownloadService.this.stopSelf();
                        }
                        if (wakeUp != Long.MAX_VALUE) {
                            final AlarmManager alarmMgr = (AlarmManager)DownloadService.this.getSystemService("alarm");
                            if (alarmMgr != null) {
                                final Intent intent = new Intent("android.intent.action.cm_DOWNLOAD_WAKEUP");
                                intent.setClassName(DownloadService.this.getPackageName(), DownloadReceiver.class.getName());
                                // wakeUp is a delay, so it is added to the current wall-clock
                                // time; the one-shot broadcast goes to DownloadReceiver.
                                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + wakeUp, PendingIntent.getBroadcast(DownloadService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT));
                            }
                        }
                        // Releases the scratch buffers; getStringIfChanged recreates them on
                        // demand.
                        DownloadService.this.stringBuffer = null;
                        DownloadService.this.newStringBuffer = null;
                        break;
                    }
                    // Cleared before querying, so any change after this point sets it again and
                    // causes another pass.
                    DownloadService.this.updateRequested = false;
                }
                // Network state is sampled once per pass and handed to every add and update call.
                final boolean isNetworkAvailable = DownloadFileUtils.isNetworkAvailable(DownloadService.this);
                final boolean isWifiConnected = DownloadFileUtils.isWifiConnected(DownloadService.this);
                final boolean isRoaming = DownloadFileUtils.isRoaming(DownloadService.this);
                final long now = System.currentTimeMillis();
                Cursor cursor = null;
                try {
                    cursor = DownloadService.this.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, "_id");
                    if (cursor == null) {
                        // A null cursor skips the pass; the loop goes back to the flag check and
                        // exits unless a new request came in.
                        continue;
                    }
                    cursor.moveToFirst();
                    int downloadIndex = 0;
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    // Reset per pass so the stop and alarm decisions reflect only the latest scan.
                    wakeUp = Long.MAX_VALUE;
                    needCallStopSelf = false;
                    // Walk the id-sorted cursor and the id-sorted list side by side, adding, updating or removing entries.
                    while (!cursor.isAfterLast() || downloadIndex < DownloadService.this.downloadInfos.size()) {
                        int id;
                        if (!cursor.isAfterLast()) {
                            id = cursor.getInt(idColumn);
                        }
                        else {
                            // Placeholder; with the cursor exhausted the branches below never
                            // compare ids.
                            id = 0;
                        }
                        // List exhausted, so the row is new and goes at the end; the loop
                        // condition guarantees the cursor is not exhausted here.
                        if (downloadIndex == DownloadService.this.downloadInfos.size()) {
                            addDownloadInfo(DownloadService.this, cursor, downloadIndex, isNetworkAvailable, isRoaming, isWifiConnected);
                            if (isCompletedAndVisible(DownloadService.this, downloadIndex)) {
                                needCallStopSelf = true;
                            }
                            // next is -1 for a final status, 0 when the entry should run now, or
                            // the milliseconds left before a retry; wakeUp keeps the smallest
                            // positive value.
                            final long next = getRetryDelayRemaining(DownloadService.this, downloadIndex, now);
                            if (next == 0L) {
                                needCallStopSelf = true;
                            }
                            else if (next > 0L && next < wakeUp) {
                                wakeUp = next;
                            }
                            ++downloadIndex;
                            cursor.moveToNext();
                        }
                        else if (cursor.isAfterLast()) {
                            if (DebugFlags.DEBUG) {
                                final int removedId = DownloadService.this.downloadInfos.get(downloadIndex).id;
                            }
                            // Cursor exhausted: every remaining entry has lost its row. Neither
                            // index nor cursor moves, as removal shifts the next entry into
                            // downloadIndex.
                            removeDownloadInfo(DownloadService.this, downloadIndex);
                        }
                        else {
                            final int infoId = DownloadService.this.downloadInfos.get(downloadIndex).id;
                            // Example: list ids [3,5] and cursor ids [3,4,5]. 3 matches and is
                            // updated; then list 5 is above cursor 4, so 4 is inserted at index 1;
                            // then 5 matches. Had the list held [3,4] and the cursor [3,5], 4
                            // below 5 would remove 4.
                            if (infoId == id) {
                                updateDownloadInfo(DownloadService.this, cursor, downloadIndex, isNetworkAvailable, isRoaming, isWifiConnected);
                                if (isCompletedAndVisible(DownloadService.this, downloadIndex)) {
                                    needCallStopSelf = true;
                                }
                                final long next = getRetryDelayRemaining(DownloadService.this, downloadIndex, now);
                                if (next == 0L) {
                                    needCallStopSelf = true;
                                }
                                else if (next > 0L && next < wakeUp) {
                                    wakeUp = next;
                                }
                                ++downloadIndex;
                                cursor.moveToNext();
                            }
                            else if (infoId < id) {
                                // The entry's row is gone; it is removed and the same cursor row
                                // is compared with the next entry.
                                removeDownloadInfo(DownloadService.this, downloadIndex);
                            }
                            else {
                                // The list id is larger, so this row is new and is inserted before
                                // the entry to keep ascending order.
                                addDownloadInfo(DownloadService.this, cursor, downloadIndex, isNetworkAvailable, isRoaming, isWifiConnected);
                                if (isCompletedAndVisible(DownloadService.this, downloadIndex)) {
                                    needCallStopSelf = true;
                                }
                                final long next = getRetryDelayRemaining(DownloadService.this, downloadIndex, now);
                                if (next == 0L) {
                                    needCallStopSelf = true;
                                }
                                else if (next > 0L && next < wakeUp) {
                                    wakeUp = next;
                                }
                                ++downloadIndex;
                                cursor.moveToNext();
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // An exception ends only this pass; the loop carries on and the cursor is
                    // still closed below.
                    Log.e("GMDLDMGR", e.toString());
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
    
    private final class DownloadObserver extends ContentObserver
    {
        public DownloadObserver() {
            // new Handler() binds to the creating thread's looper, so onChange runs on the thread
            // that ran onCreate; it only flags a pass and leaves the query work to UpdateThread.
            super(new Handler());
        }
        
        @Override
        public final void onChange(final boolean selfChange) {
            DownloadService.this.startUpdateThread();
        }
    }
    
    /**
     * This acts only when the last onStart asked for the thread check, wifi is off, there is a
     * file path, the mime type is an APK, the status is not 200 and the row is not paused yet. It
     * then writes control 1 and status 190 both in memory and to the row.
     */
    private void markInstalledApk(final DownloadInfo info) {
        if (!this.checkDownloadThread) {
            return;
        }
        if (NetworkUtils.isWifiNetworkConnected(this)) {
            return;
        }
        if (info.filePath == null) {
            return;
        }
        if (!"application/vnd.android.package-archive".equalsIgnoreCase(info.mimeType)) {
            return;
        }
        if (info.status == 200) {
            return;
        }
        // Already marked: writing the row again would start another pass, and so on without end.
        if (info.control == 1) {
            return;
        }
        info.control = 1;
        info.status = 190;
        final ContentValues values = new ContentValues();
        values.put("control", 1);
        values.put("status", 190);
        final Uri id = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, info.id);
        this.getContentResolver().update(id, values, (String)null, (String[])null);
    }
    
    // Returns the old string instance when the column still holds the same characters.
    private String getStringIfChanged(final String oldString, final Cursor cursor, final String column) {
        final String newString = null;
        final int index = cursor.getColumnIndexOrThrow(column);
        // No old value to compare with, so the column is read directly.
        if (oldString == null) {
            return cursor.getString(index);
        }
        if (this.newStringBuffer == null) {
            this.newStringBuffer = new CharArrayBuffer(128);
        }
        final CharArrayBuffer newBuffer = this.newStringBuffer;
        // The column text is copied into the reusable buffer so it can be compared without first
        // building a String.
        cursor.copyStringToBuffer(index, newBuffer);
        final int newLength = newBuffer.sizeCopied;
        String returnValue = newString;
        // A length difference proves a change without looking at characters.
        if (newLength != oldString.length()) {
            returnValue = cursor.getString(index);
        }
        else {
            if (this.stringBuffer == null || this.stringBuffer.sizeCopied < newLength) {
                this.stringBuffer = new CharArrayBuffer(newLength);
            }
            final char[] oldArray = this.stringBuffer.data;
            final char[] newArray = newBuffer.data;
            oldString.getChars(0, newLength, oldArray, 0);
            // Scans from the end; the first differing character returns a fresh String of the new
            // text. Example: old "abc" against column "abd" differs at index 2 and returns "abd";
            // "abc" against "abc" returns the old instance.
            for (int i = newLength - 1; i >= 0; --i) {
                if (oldArray[i] != newArray[i]) {
                    return new String(newArray, 0, newLength);
                }
            }
            returnValue = oldString;
        }
        return returnValue;
    }
    
    private static void trimDatabase(final DownloadService service) {
        Cursor cursor = null;
        try {
            // Rows with status of 200 or more, oldest lastmod first, so deletions remove the least
            // recently modified ones.
            cursor = service.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "_id" }, "status >= '200'", null, "lastmod");
            if (cursor == null) {
                Log.e("CMDownloadManager", "null cursor in trimDatabase");
                return;
            }
            if (cursor.moveToFirst()) {
                // Keeps at most 1000 such rows. Example: 1005 rows give numDelete 5, and the loop
                // deletes the first five before numDelete reaches 0; 1000 or fewer give zero or
                // less and delete nothing. Errors below are swallowed and trimming ends for this
                // run.
                int numDelete = cursor.getCount() - 1000;
                final int columnId = cursor.getColumnIndexOrThrow("_id");
                while (numDelete > 0) {
                    final Uri downloadUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, cursor.getLong(columnId));
                    service.getContentResolver().delete(downloadUri, (String)null, (String[])null);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    --numDelete;
                }
            }
        }
        catch (Exception e) {}
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    private static void purgeSpuriousFiles(final DownloadService service) {
        // Scans the system download cache directory; a null listing skips the purge.
        final File[] files = Environment.getDownloadCacheDirectory().listFiles();
        if (files != null) {
            final HashSet<String> paths = new HashSet<String>();
            for (int i = 0; i < files.length; ++i) {
                // lost+found, and any name equal to recovery ignoring case, are never candidates
                // for deletion.
                if (!files[i].getName().equals("lost+found")) {
                    if (!files[i].getName().equalsIgnoreCase("recovery")) {
                        paths.add(files[i].getPath());
                    }
                }
            }
            Cursor cursor = null;
            try {
                cursor = service.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "_data" }, (String)null, (String[])null, (String)null);
                if (cursor == null) {
                    // A null cursor, or an exception below, returns before anything is deleted, so
                    // a failed query never removes files.
                    return;
                }
                if (cursor.moveToFirst()) {
                    do {
                        // Paths named by some row are kept; every other collected path is
                        // then deleted.
                        paths.remove(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception e) {
                return;
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            final Iterator<String> iterator = paths.iterator();
            while (iterator.hasNext()) {
                final String filename = iterator.next();
                if (DebugFlags.DEBUG) {
                    Log.v("CMDownloadManager", "deleting spurious file " + filename);
                }
                // The result of delete is ignored; a file that cannot be removed is left in place.
                new File(filename).delete();
            }
        }
    }
    
    private static void removeDownloadInfo(final DownloadService service, final int idx) {
        final DownloadInfo info = service.downloadInfos.get(idx);
        // Entries at status 192 or 194 are marked 490 in memory before removal; the same object is
        // also held by any DownloadThread created for it.
        if (info.status == 192 || info.status == 194) {
            info.status = 490;
        }
        // The row is gone, so the file at filePath is deleted from disk; null or empty paths are
        // skipped.
        if (info.filePath != null) {
            final String path = info.filePath;
            if (!TextUtils.isEmpty((CharSequence)path)) {
                final File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        service.downloadInfos.remove(idx);
    }
    
    private static void addDownloadInfo(final DownloadService service, final Cursor cursor, final int index, final boolean isNetworkAvailable, final boolean isRoaming, final boolean isWifiConnected) {
        final int statusColumn = cursor.getColumnIndexOrThrow("status");
        final int failedColumn = cursor.getColumnIndexOrThrow("numfailed");
        // method is split the same way as in updateDownloadInfo: low 28 bits and the bits from 28
        // up go to the constructor as two values.
        final int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        final boolean onlyWifi = 1 == cursor.getInt(cursor.getColumnIndexOrThrow("only_wifi"));
        final DownloadInfo info = new DownloadInfo(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("uri")), cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("hint")), cursor.getString(cursor.getColumnIndexOrThrow("_data")), cursor.getString(cursor.getColumnIndexOrThrow("apkid")), cursor.getString(cursor.getColumnIndexOrThrow("mimetype")), cursor.getInt(cursor.getColumnIndexOrThrow("destination")), cursor.getInt(cursor.getColumnIndexOrThrow("visibility")), cursor.getInt(cursor.getColumnIndexOrThrow("control")), cursor.getInt(statusColumn), cursor.getInt(failedColumn), method & 268435455, method >> 28, cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")), cursor.getString(cursor.getColumnIndexOrThrow("notificationpackage")), cursor.getString(cursor.getColumnIndexOrThrow("notificationclass")), cursor.getString(cursor.getColumnIndexOrThrow("notificationextras")), cursor.getString(cursor.getColumnIndexOrThrow("cookiedata")), cursor.getString(cursor.getColumnIndexOrThrow("useragent")), cursor.getString(cursor.getColumnIndexOrThrow("referer")), cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes")), cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes")), cursor.getString(cursor.getColumnIndexOrThrow("etag")), cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1, cursor.getString(cursor.getColumnIndexOrThrow("extra")), onlyWifi);
        // markInstalledApk runs before the checks below, so its control and status changes feed
        // into them.
        service.markInstalledApk(info);
        // Inserted before any early return so the list index stays aligned with the cursor for
        // isCompletedAndVisible and getRetryDelayRemaining.
        service.downloadInfos.add(index, info);
        // Only for status 0 with destination 0 or 2 and a known mime type other than the OMA DRM
        // message type: the row is set to 406 when no activity can VIEW a file of that mime type,
        // and no thread starts.
        if (info.status == 0 && ((info.destination == 0) || (info.destination == 2)) && (info.mimeType != null) && (!"application/vnd.oma.drm.message".equalsIgnoreCase(info.mimeType))) {
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromParts("file", "", (String)null), info.mimeType);
            if (service.getPackageManager().resolveActivity(intent, 65536) == null) {
                info.status = 406;
                final Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, info.id);
                final ContentValues values = new ContentValues();
                values.put("status", 406);
                service.getContentResolver().update(uri, values, (String)null, (String[])null);
                return;
            }
        }
        // The second half reduces to onlyWifi and no wifi. When the entry may not run now, any of
        // statuses 0, 190, 192 or 194 becomes 193 in memory and in the row; 193 is the status
        // getRetryDelayRemaining schedules retries for.
        if (!info.canDownload(isNetworkAvailable, isRoaming) || (info.onlyWifi && (!info.onlyWifi || !isWifiConnected))) {
            if (info.status == 0 || info.status == 190 || info.status == 192 || info.status == 194) {
                info.status = 193;
                final Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, info.id);
                final ContentValues values = new ContentValues();
                values.put("status", 193);
                service.getContentResolver().update(uri, values, (String)null, (String[])null);
            }
            return;
        }
        boolean isStartServiceNeedStop = false;
        // Starts only when control is not 1, status is one of 0, 190, 192, 193 or 194, and no
        // thread was started for this entry yet.
        isStartServiceNeedStop = (info.control != 1 && (info.status == 0 || info.status == 190 || info.status == 192 || info.status == 194 || info.status == 193));
        if (!isStartServiceNeedStop || info.threadStarted) {
            return;
        }
        // Status is moved to 192 in memory and in the row before the task is queued; a row already
        // at 192 is not rewritten.
        if (info.status != 192) {
            info.status = 192;
            final Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, info.id);
            DownloadDbProxy.setItemStatus(service, uri, info.status);
        }
        final DownloadThread downloadThread = new DownloadThread(service, info);
        // threadStarted is set before execute so a later pass on the same object does not queue a
        // second task.
        info.threadStarted = true;
        service.downloadExecutor.execute(downloadThread);
    }
    
    private static boolean isCompletedAndVisible(final DownloadService service, final int idx) {
        if (!service.downloadAllowed) {
            return false;
        }
        final DownloadInfo info = service.downloadInfos.get(idx);
        // Needs downloadAllowed, a final status per DownloadContract and visibility 1; a true
        // result makes the pass leave the service running.
        return DownloadContract.isStatusFinal(info.status) && info.visibility == 1;
    }
    
    private static long getRetryDelayRemaining(final DownloadService service, final int idx, final long now) {
        final DownloadInfo info = service.downloadInfos.get(idx);
        if (DownloadContract.isStatusFinal(info.status)) {
            // -1 means no wake-up for this entry; the caller ignores negative values.
            return -1L;
        }
        // Any non-final status other than 193, and 193 with no failures, counts as due now and
        // returns 0.
        if (info.status != 193) {
            return 0L;
        }
        if (info.numFailed == 0) {
            return 0L;
        }
        long retryTime;
        // A positive retryAfter is used as a fixed delay from lastMod; otherwise the delay doubles
        // per failure from a base of 30 times (1000 + randomOffset).
        if (info.retryAfter > 0) {
            retryTime = info.lastMod + info.retryAfter;
        }
        else {
            // Example: numFailed 3 and randomOffset 0 give 30 * 1000 * 4 = 120000 ms after
            // lastMod; numFailed 1 gives 30000 ms.
            retryTime = info.lastMod + 30 * (1000 + info.randomOffset) * (1 << info.numFailed - 1);
        }
        // A retry time already passed returns 0; otherwise the milliseconds still to wait, which
        // feed wakeUp.
        if (retryTime <= now) {
            return 0L;
        }
        return retryTime - now;
    }
    
    private static void updateDownloadInfo(final DownloadService service, final Cursor cursor, final int idx, final boolean isNetworkAvailable, final boolean isRoaming, final boolean isWifiConnected) {
        // Refreshes the existing object in place rather than replacing it, so any holder of the
        // object, such as its DownloadThread, sees the new values.
        final DownloadInfo info = service.downloadInfos.get(idx);
        final int statusColumn = cursor.getColumnIndexOrThrow("status");
        final int failedColumn = cursor.getColumnIndexOrThrow("numfailed");
        info.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        // String fields go through getStringIfChanged, which keeps the old instance when the text
        // is unchanged.
        info.uri = service.getStringIfChanged(info.uri, cursor, "uri");
        info.noIntegrity = (cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1);
        info.hint = service.getStringIfChanged(info.hint, cursor, "hint");
        info.filePath = service.getStringIfChanged(info.filePath, cursor, "_data");
        info.mimeType = service.getStringIfChanged(info.mimeType, cursor, "mimetype");
        info.destination = cursor.getInt(cursor.getColumnIndexOrThrow("destination"));
        final int visibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
        if (info.visibility == 1 && visibility != 1 && DownloadContract.isStatusFinal(info.status)) {}
        info.visibility = visibility;
        synchronized (info) {
            // control is written while holding the info object's monitor.
            info.control = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
        }
        final int status = cursor.getInt(statusColumn);
        if (!DownloadContract.isStatusFinal(info.status)) {
            DownloadContract.isStatusFinal(status);
        }
        info.status = status;
        info.numFailed = cursor.getInt(failedColumn);
        final int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        // Low 28 bits of method are retryAfter, the bits from 28 up are flags. Example: method
        // 0x10000064 gives retryAfter 100 and flags 1.
        info.retryAfter = (method & 268435455);
        info.flags = method >> 28;
        info.lastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
        info.notificationPackage = service.getStringIfChanged(info.notificationPackage, cursor, "notificationpackage");
        info.notificationClass = service.getStringIfChanged(info.notificationClass, cursor, "notificationclass");
        info.cookieData = service.getStringIfChanged(info.cookieData, cursor, "cookiedata");
        info.userAgent = service.getStringIfChanged(info.userAgent, cursor, "useragent");
        info.referer = service.getStringIfChanged(info.referer, cursor, "referer");
        info.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
        info.currentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
        info.etag = service.getStringIfChanged(info.etag, cursor, "etag");
        info.scanned = (cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1);
        info.onlyWifi = (cursor.getInt(cursor.getColumnIndexOrThrow("only_wifi")) == 1);
        // markInstalledApk may set control to 1, which then blocks the start check below.
        service.markInstalledApk(info);
        // Unlike addDownloadInfo, an entry that may not run now returns here without writing 193.
        if (!info.canDownload(isNetworkAvailable, isRoaming) || (info.onlyWifi && (!info.onlyWifi || !isWifiConnected))) {
            return;
        }
        boolean useNewThread = false;
        // Only statuses 0, 190 and 193 start a thread here; 192 and 194 do not, unlike
        // addDownloadInfo.
        useNewThread = (info.control != 1 && info.status != 200 && (info.status == 0 || info.status == 190 || info.status == 193));
        if (!useNewThread) {
            return;
        }
        if (DebugFlags.DEBUG) {
            Log.v("CMDownloadManager", "Service spawning thread to handle updated download " + info.id);
        }
        // An entry whose task was already queued is left alone.
        if (info.threadStarted) {
            if (DebugFlags.DEBUG) {
                Log.v("CMDownloadManager", "Multiple threads on same download on update ");
            }
            return;
        }
        if (info.status != 192) {
            info.status = 192;
            final Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, info.id);
            DownloadDbProxy.setItemStatus(service, uri, info.status);
        }
        // Same start sequence as addDownloadInfo: status 192 first, then threadStarted, then
        // execute on the pool.
        final DownloadThread downloadThread = new DownloadThread(service, info);
        info.threadStarted = true;
        service.downloadExecutor.execute(downloadThread);
    }
}
