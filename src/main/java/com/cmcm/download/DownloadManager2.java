/*
 * Acts as the process-wide entry point to the download component through a lazily created
 * singleton. init must run first: it stores the context and client id, shares the context with
 * AppContextHolder and DownloadEnvironment, prepares the provider URI matcher, schedules a delayed
 * status report of stored downloads and gives the monitor a main-looper handler. insertDownload
 * then turns a DownloadRequest into a provider row, deleteDownload removes a row and its file, and
 * installApk opens the system installer and reports the outcome through MainProcessReport.
 */
package com.cmcm.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.db.DownloadProvider;
import com.cmcm.download.framework.DldPkgReceiver;
import com.cmcm.download.framework.DownloadDbProxy;
import com.cmcm.download.framework.DownloadEnvironment;
import com.cmcm.download.framework.DownloadMonitor;
import com.cmcm.download.framework.DownloadObserver;
import com.cmcm.download.framework.DownloadRequest;
import com.cmcm.download.framework.FrameworkHelper;
import com.cmcm.download.framework.ListenerRegistry;
import com.cmcm.download.framework.StateMarker;
import com.cmcm.download.framework.TaskMarker;
import com.cmcm.download.report.AppStatusReport;
import com.cmcm.download.report.MainProcessReport;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.AppContextHolder;
import com.cmcm.download.util.BackgroundHandlerThread;
import com.cmcm.download.util.DLogger;
import com.cmcm.download.util.DownloadUtils;
import com.cmcm.download.util.FileRemover;

import java.io.File;
import java.util.List;

public class DownloadManager2 {
    /**
     * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile DownloadManager2 instance;
    public Context context;
    public String clientId;

    private FrameworkHelper frameworkHelper = null;

    /**
     * Observers register here; init fills in its context and handler before its setup task runs.
     */
    public DownloadMonitor listenerDepot = new DownloadMonitor();

    private DldPkgReceiver packageReceiver = null;

    private TaskMarker systemReceiver = null;

    public ListenerRegistry taskQueue = new ListenerRegistry();

    public StateMarker notifier = null;

    private boolean initialized = false;

    /**
     * Double-checked locking: the lock is only taken while the instance is still null, and the
     * second check stops two racing threads from each creating one.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Get the download context
     *
     * @return Context instance
     */
    public static Context getContext() {
        return getInstance().context;
    }

    /**
     * Returns true only when a non-null context was stored and the monitor setup was queued; a
     * repeat call returns false and keeps the first client id.
     */
    public final synchronized boolean init(Context context, final String clientId) {
        DLogger.logInfo("GMDLDMGR", "initDownload begin");

        // 如果已经初始化, 则返回
        if (this.context != null) {
            // The guard tests context rather than initialized, so a call made with a null context
            // leaves it unset and a later call can still succeed.
            return false;
        }

        boolean ok;

        this.clientId = clientId;
        this.context = context;
        AppContextHolder.context = this.context;

        DownloadEnvironment.setContext(context);

        DownloadProvider.initUriMatcher();

        final Context activity = context;
        // 延迟上报数据库里下载任务的状态
        if (activity != null && DownloadEnvironment.isEnabled()) {
            // Runs 25,000 ms later on the background handler, sending one AppStatusReport per
            // non-null stored row; a null query result sends one empty report, while an empty list
            // sends none.
            BackgroundHandlerThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<DownloadState> allItems = DownloadDbProxy.queryAllItems(activity);
                    if (allItems == null) {
                        AppStatusReport.report(null);
                        return;
                    }

                    for (DownloadState item : allItems) {
                        if (item != null) {
                            AppStatusReport.report(item);
                        }
                    }
                }
            }, 25 * 1000);
        }

        DownloadMonitor depot = listenerDepot;
        if (context == null) {
            ok = false;
        } else {
            // The monitor gets a main-looper handler and finishes its own setup on the background
            // thread through DownloadMonitor.TableWatchTask.
            depot.context = context;
            depot.handler = new Handler(Looper.getMainLooper());
            BackgroundHandlerThread.post(new DownloadMonitor.TableWatchTask(depot));
            ok = true;
        }

        // Both exits set initialized, so the flag records that setup was attempted, not that it
        // succeeded.
        if (!ok) {
            DLogger.logInfo("GMDLDMGR", "initDownload exit(mListenerDepot.init failed)");
            initialized = true;
            return false;
        }

        DLogger.logInfo("GMDLDMGR", "initDownload exit true");
        initialized = true;

        return true;
    }

    /**
     * Returns null when the URL is empty, no context can be found or the resolver is null;
     * otherwise returns whatever URI the provider insert gives back.
     */
    public final Uri insertDownload(DownloadRequest request) {
        Uri uri = null;
        if (!TextUtils.isEmpty(request.url) && listenerDepot != null) {
            Context context = this.context;
            if (context == null) {
                context = getContext();
                if (context == null) {
                    return null;
                }
            }

            ContentValues values = new ContentValues();
            values.put("uri", request.url);
            values.put("notificationpackage", context.getPackageName());
            // 1 when a notification was requested, 2 otherwise.
            values.put("visibility", request.showNotification ? 1 : 2);
            values.put("mimetype", DownloadUtils.getMimeType(request.url));
            // Without a name, the current time in milliseconds becomes the hint string.
            values.put("hint", TextUtils.isEmpty(request.name) ? "" + System.currentTimeMillis() : request.name);
            // title, icon_url and apkid are each pulled by key from the description JSON, while
            // the whole description is also kept as extra.
            values.put("title", DownloadUtils.getJsonString(request.description, "title"));
            values.put("icon_url", DownloadUtils.getJsonString(request.description, "icon_url"));
            values.put("extra", request.description);
            values.put("only_wifi", request.onlyWifi);
            values.put("apkid", DownloadUtils.getJsonString(request.description, "pkg_name"));

            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                uri = resolver.insert(DownloadContract.CONTENT_URI, values);
            }
        }
        return uri;
    }


    /**
     * The row is read before it is deleted so its file path is still known; if no row exists
     * nothing is removed.
     */
    public final void deleteDownload(Uri uri) {
        if (uri == null) {
            return;
        }
        DownloadState state = DownloadDbProxy.queryItem(context, uri);
        if (state == null) {
            return;
        }

        boolean deleted = DownloadDbProxy.deleteItem(context, uri);
        // A failed row delete is only logged; the file removal below still runs.
        if (!deleted) {
            Log.e("GMDLDMGR", String.format("deleteDownload record failed. %s", uri.toString()));
        }

        String file = state.path;
        if (TextUtils.isEmpty(file)) {
            return;
        }

        FileRemover.remove(file);
    }

    public final void addListener(DownloadObserver listener) {
        if (listenerDepot == null) return;
        this.listenerDepot.addObserver(listener);
    }

    public static void installApk(Context ctx, final String filePath, String pkg, String appName, byte from) {
        if (ctx == null || TextUtils.isEmpty(filePath)) return;
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(filePath);
            File file = new File(uri.getScheme() == null ? filePath : String.valueOf(uri.getPath()));
            // A missing local file sends action 10 with install type 3 and stops before the
            // installer is opened.
            if ((uri.getScheme() == null || "file".equals(uri.getScheme())) && !file.exists()) {
                MainProcessReport report = new MainProcessReport();
                report.report(pkg, appName,
                        (byte) 10,
                        0, (byte)3, from);
                return;
            }
            if (uri.getScheme() == null) {
                uri = Uri.fromFile(new File(filePath));
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Needed because ctx may be an application or service context rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a launch or after a caught exception, so action 6 with install type 1 is
        // sent either way.
        MainProcessReport report = new MainProcessReport();
        report.report(pkg, appName,
                (byte) 6,
                0, (byte)1, from);
    }



}
