/*
 * Bridges the ad engine's cache interface to the download framework: lookups read rows through
 * DownloadDbProxy and copy them into DownloadProgress objects, while new downloads become
 * DownloadRequest objects with a JSON description queued on the DownloadManager2 singleton. One
 * shared instance from getInstance holds the context and manager used by the database calls, so
 * both fields must be set before the lookup, pause, resume, delete and listener methods run. bind
 * reads an ad's current state code and picks start, pause, resume, restart or install. Caller
 * listeners are wrapped in DownloadObserver objects kept in a map for later removal, and
 * downloadListener turns queue callbacks into notifications.
 */
package com.cmcm.ad.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.downloader.notification.NotificationBuilder;
import com.cmcm.ad.downloader.notification.NotificationChannels;
import com.cmcm.ad.downloader.notification.NotificationHelper;
import com.cmcm.ad.downloader.ui.DownloadAlertDialog;
import com.cmcm.ad.downloader.ui.DownloadDialogHelper;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.cache.AdCache;
import com.cmcm.ad.engine.cache.AdRecordListener;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.data.model.BaseAdEntity;
import com.cmcm.ad.report.builder.AppDownloadBuilder;
import com.cmcm.ad.utils.ApkInstaller;
import com.cmcm.ad.utils.NetworkUtils;
import com.cmcm.ad.utils.ThemeUtils;
import com.cmcm.download.DownloadManager2;
import com.cmcm.download.framework.DownloadDbProxy;
import com.cmcm.download.framework.DownloadObserver;
import com.cmcm.download.framework.DownloadQueue;
import com.cmcm.download.framework.DownloadRequest;
import com.cmcm.download.framework.Pausable;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.DLogger;
import com.cmcm.download.util.FileRemover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloadHelper implements AdCache {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AdDownloadHelper instance;

    /**
     * Used by setFlag, remove, addListener, removeListener and bind; it is not assigned in this
     * class, so it must be set before those methods run or they throw a NullPointerException.
     */
    public DownloadManager2 downloadManager = null;

    /**
     * Context for the database lookups and report calls; setFlag, remove and bind check the
     * manager's own context separately.
     */
    public Context context = null;

    /**
     * Receives a listener's shared DownloadProgress on every change that copies successfully, so
     * the same object may appear in the list many times.
     */
    List<DownloadProgress> downloadedAds = new ArrayList<>();

    /**
     * Maps each caller's listener to the observer wrapping it, so addListener can skip duplicates
     * and removeListener can find the observer to detach.
     */
    private Map<AdRecordListener, DownloadObserver> downloadCallbacks
            = new HashMap<>();

    private Map<String, Pausable> downloadTasks
            = new HashMap<>();

    /**
     * Read only by checkInitialized, which logs an error while it is false.
     */
    public boolean initialized = false;

    // Notification 3333 shows a single download's progress, 4444 summarizes several downloads
    public DownloadQueue downloadListener = new DownloadQueue() {

        // Shows one download's progress: cancels the multi-download summary first so only one of
        // the two notifications is visible, then fills the progress layout. For example percent 42
        // sets the bar to 42 of 100 and the label to 42%.
        @Override
        public final void add(DownloadState downloadItem) {
            NotificationHelper.cancelNotification(4444);
            if (downloadItem != null) {
                int percent = downloadItem.percent();
                String detail = downloadItem.description;
                String name = downloadItem.title;
                Context context = AdSdkCore.getInstance().getAppInfo().getContext();

                // Notification channels exist only from API 26, and a notification posted there
                // without a channel is not shown; this channel uses low importance, unlike the
                // summary's high importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannels.createChannel(context, "download",
                            "下载", NotificationManager.IMPORTANCE_LOW);
                }

                Notification notification = NotificationBuilder.buildProgressNotification(context,
                        name, percent, detail);
                // The progress layout shows the percentage label and hides the detail line, the
                // reverse of what the summary uses.
                notification.contentView.setViewVisibility(R.id.tv_progress, View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.tv_detail, View.GONE);
                notification.contentView.setProgressBar(R.id.downprogressBar, 100, percent, false);
                notification.contentView.setTextViewText(R.id.tv_progress, percent + "%");
                notification.contentView.setTextViewText(R.id.tv_time_top, detail);

                // The downloading string is formatted with the app name and serves both as the
                // visible title text and as the ticker.
                String contentText = context.getResources().getString(
                        R.string.market_app_downloading, name);
                notification.contentView.setTextViewText(R.id.appname, contentText);
                notification.tickerText = contentText;

                if (notification != null) {
                    notification.contentIntent = NotificationHelper.createDownloadIntent();
                    NotificationHelper.showNotification(notification, 3333);
                }
            }
        }

        @Override
        public final void addAll(Map<String, DownloadState> downloadItems) {
            NotificationHelper.cancelNotification(3333);

            List<String> downloadingAppNames = new ArrayList<>();
            for (String uri : downloadItems.keySet()) {
                DownloadState downloadState = downloadItems.get(uri);
                if (downloadState != null) {
                    String appName = downloadState.title;
                    downloadingAppNames.add(appName);
                }
            }

            Notification notification = null;
            if (!downloadingAppNames.isEmpty()) {
                int downloadingCount = downloadingAppNames.size();

                Context context = AdSdkCore.getInstance().getAppInfo().getContext();
                if (context != null && downloadingAppNames.size() != 0) {
                    /** Android O 以上需要先创建通知渠道 */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannels.createChannel(context,
                                "download",
                                "下载",
                                NotificationManager.IMPORTANCE_HIGH);
                    }

                    // Every name is followed by the separator, so the subSequence below drops the
                    // trailing one; with names A and B the buffer holds A、B、 and the text gets
                    // A、B. The list is non-empty here, so the length is at least one.
                    StringBuilder downloadAppNames = new StringBuilder();
                    for (String name : downloadingAppNames) {
                        downloadAppNames.append(name).append("、");
                    }

                    Resources mRes = context.getResources();
                    String contentTitle = mRes.getString(R.string.market_sjk_mutli_download_title, downloadingCount);
                    String detail = mRes.getString(R.string.market_sjk_mutli_download_content, downloadAppNames.subSequence(0, downloadAppNames.length() - 1));
                    notification = NotificationBuilder.buildDownloadNotification(context, contentTitle, detail);
                    notification.tickerText = contentTitle;
                    notification.contentView.setTextViewText(R.id.appname, contentTitle);
                    notification.contentView.setTextViewText(R.id.tv_detail, detail);
                }
            }

            // notification stays null when no state was non-null or no context was available, and
            // then nothing is posted.
            if (notification != null) {
                notification.contentIntent = NotificationHelper.createDownloadIntent();
                NotificationHelper.showNotification(notification, 4444);
            }
        }

        @Override
        public final void clear() {
            NotificationHelper.cancelNotification(4444);
            NotificationHelper.cancelNotification(3333);
        }
    };

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both passed the first from creating two
     * instances.
     */
    public static AdDownloadHelper getInstance() {
        if (null == instance)
            synchronized (AdDownloadHelper.class) {
                if (null == instance)
                    instance = new AdDownloadHelper();
            }
        return instance;
    }

    /**
     * Logs an error when initialized is false but returns true either way, so execution continues;
     * every caller in this class ignores the result.
     */
    private boolean checkInitialized() {
        if (!initialized) {
            DLogger.logError("CMSDownloadHelper", "InitContext 没有初始化");
        }

        return true;
    }

    @Override
    public final DownloadProgress getProgress(String key) {
        getInstance().checkInitialized();
        DownloadState downloadState = DownloadDbProxy.findItemByUri(context, key);
        DownloadProgress downloadProgress = new DownloadProgress();
        if (fillDownloadAd(downloadState, downloadProgress)) {
            return downloadProgress;
        } else {
            return null;
        }
    }

    /**
     * @param context     Context
     * @param downloadUrl apkId
     * @return DownloadProgress, or null if no download is found
     */
    public final synchronized DownloadProgress getDownloadAd(Context context, String downloadUrl) {
        if (null != context && !TextUtils.isEmpty(downloadUrl)) {
            getInstance().checkInitialized();
            DownloadState downloadItem
                    = DownloadDbProxy.findItemByApkid(this.context, downloadUrl, true);
            DownloadProgress downloadState = new DownloadProgress();
            if (fillDownloadAd(downloadItem, downloadState)) {
                return downloadState;
            } else {
                return null;
            }
        }

        return null;
    }

    @Override
    public final <T extends BaseAdEntity> void put(String tag, T ad) {
        boolean customLayout = false;
        DownloadDialogHelper dialogHelper = new DownloadDialogHelper(context, (byte) 0);
        dialogHelper.primaryText = tag;
        dialogHelper.secondaryText = "4";
        DownloadAlertDialog.Builder builder = new DownloadAlertDialog.Builder(dialogHelper.context);
        View view;
        if (NetworkUtils.isMobileConnected(dialogHelper.context)) {
            view = LayoutInflater.from(dialogHelper.context).inflate(R.layout.new_download_ad_dialog, null);
            dialogHelper.bindDialogButtons(view, builder, tag, ad, 1);
            DownloadDialogHelper.bindAppDetails(dialogHelper.context, ad, view);
            customLayout = true;
        } else {
            view = LayoutInflater.from(dialogHelper.context).inflate(R.layout.market_cn_download_tip, null);
            dialogHelper.bindDialogButtons(view, builder, tag, ad, 0);
            if (DownloadDialogHelper.useCustomTip(tag) && !TextUtils.isEmpty(ad.getTipMessage())) {
                ((TextView) view.findViewById(R.id.download_tip_message)).setText(ad.getTipMessage());
            }
        }
        DownloadAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // the custom layout replaces the whole dialog content once it is shown
        if (customLayout) {
            dialog.setContentView(view);
        }
        // The dialog is stored on the helper only after it has been shown and its content
        // replaced.
        dialogHelper.dialog = dialog;
        Context dialogContext = dialogHelper.context;
        // When the app does not use the system dialog theme, the buttons get the app's colours and
        // backgrounds; getButton can return null, so each button is checked before styling.
        if (!ThemeUtils.isSystemDialogTheme(dialogContext)) {
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        dialogContext.getResources().getColor(R.color.dialog_text_pos));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(
                        R.drawable.dialog_right_button_bg);
            }
            if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        dialogContext.getResources().getColor(R.color.dialog_text_color));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(
                        R.drawable.dialog_left_button_bg);
            }
        }
    }

    /**
     * Starts a fresh download of an ad: when an earlier state exists it first reports that
     * attempt's total size with code 1, then derives the file name, fills in a missing report
     * template and queues the request.
     */
    private void downloadAd(DownloadProgress downloadState, String adId,
                            String apkName, String downloadUrl, String title, String iconUrl,
                            String reportTemplate) {
        if (null != downloadState) {
            com.cmcm.ad.engine.cache.download.DownloadState state = downloadState.downloadState;
            if (null != state) {
                new AppDownloadBuilder().syncReport(
                        apkName,
                        ApkInstaller.resolveApkName(context, apkName),
                        downloadUrl,
                        adId,
                        state.totalBytes,
                        0,
                        1);
            }
        }

        String downFileName;
        // The name is whatever follows the last slash, so a URL ending in /app.apk gives app.apk
        // and a URL without a slash gives the whole URL; an empty URL or one ending in a slash
        // falls back to a timestamped name such as down_123456.apk.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(downFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1))) {
            downFileName = String.valueOf("down_" + System.currentTimeMillis() + ".apk");
        }

        // downloadState.fileName holds the row's extra field as copied by fillDownloadAd, so it is
        // parsed as JSON and its ext2 value read; that yields null when the text is not JSON or
        // lacks the key.
        if (TextUtils.isEmpty(reportTemplate)) {
            if (downloadState != null && !TextUtils.isEmpty(downloadState.fileName)) {
                reportTemplate = getJsonString(downloadState.fileName, "ext2");
            } else {
                reportTemplate = "";
            }
        }

        startDownload(title, downloadUrl, downFileName, apkName, iconUrl, reportTemplate);
    }

    @Override
    public final void setFlag(String key, boolean value) {
        checkInitialized();
        DownloadState downloadState = DownloadDbProxy.findItemByUri(context, key);
        Uri uri = downloadState == null ? null : downloadState.uri;
        if (uri != null) {
            DownloadManager2 manager = downloadManager;
            if (manager.context != null) {
                DownloadDbProxy.resumeItem(manager.context, uri, value);
            }
        }
        String apkName = downloadState != null ? downloadState.fileKey : null;
        new AppDownloadBuilder().syncReport(apkName, ApkInstaller.resolveApkName(context, apkName), key, null, 0L, 0, 3);
    }

    @Override
    public final void remove(String url) {
        checkInitialized();
        DownloadManager2 manager = downloadManager;
        if (!TextUtils.isEmpty(url)) {
            DownloadState downloadState = DownloadDbProxy.findItemByUri(manager.context, url);
            if (downloadState != null) {
                Uri uri = downloadState.uri;
                if (uri == null) {
                    return;
                }
                if (!DownloadDbProxy.deleteItem(manager.context, uri)) {
                    Log.e("GMDLDMGR", String.format("deleteDownload record failed. %s", uri.toString()));
                }
                String path = downloadState.path;
                if (!TextUtils.isEmpty(path)) {
                    FileRemover.remove(path);
                }
            }
        }
    }

    @Override
    public final void addListener(final AdRecordListener callback) {
        checkInitialized();
        if (downloadCallbacks != null && downloadCallbacks.containsKey(callback)) {
            return;
        }
        final DownloadProgress listener = new DownloadProgress();
        final com.cmcm.ad.engine.cache.download.DownloadState state = new com.cmcm.ad.engine.cache.download.DownloadState();
        DownloadObserver downloadCallback = new DownloadObserver() {
            @Override
            public final void onItemChanged(DownloadState item) {
                if (copyDownloadInfo(item, state)) {
                    listener.updateState(state);
                    callback.onProgress(listener);

                    // The same progress object is appended on every change, not a copy.
                    if (downloadedAds != null) {
                        downloadedAds.add(listener);
                    }
                }
            }
        };

        downloadManager.addListener(downloadCallback);
        if (downloadCallbacks != null) {
            downloadCallbacks.put(callback, downloadCallback);
        }
    }

    @Override
    public final void removeListener(AdRecordListener callback) {
        checkInitialized();
        DownloadObserver downloadCallback;
        if (downloadCallbacks != null && downloadCallbacks.containsKey(callback)) {
            downloadCallback = downloadCallbacks.get(callback);
            DownloadManager2 manager = downloadManager;
            if (manager.listenerDepot != null) {
                manager.listenerDepot.removeObserver(downloadCallback);
            }
            downloadCallbacks.remove(callback);
        }
    }

    /**
     * Starts the download of an ad confirmed in the download dialog; title, icon and package come
     * from the ad, extra is the report template (ext2).
     */
    public final <T extends BaseAdEntity> void startDownload(String downloadUrl, String tag, T ad, String extra) {
        if (ad == null) {
            return;
        }
        String downFileName;
        // Same file name rule as in downloadAd: empty results fall back to a timestamped name, and
        // a null extra becomes an empty template.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(downFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1))) {
            downFileName = String.valueOf("down_" + System.currentTimeMillis() + ".apk");
        }
        startDownload(ad.getTitle(), downloadUrl, downFileName, ad.getPkgName(), ad.getIconUrl(),
                extra == null ? "" : extra);
    }

    /**
     * Queues a download on the DownloadManager2 singleton, silently dropping requests without a
     * URL or file name. When a package name is given, title, icon, package and report template are
     * packed into a JSON description with fixed source, page and user_op values and a forced
     * resume flag; otherwise the description stays null. The request allows mobile data and asks
     * for a notification.
     */
    private static void startDownload(String title, String downloadUrl, String name,
                                      String apkName, String iconUrl, String reportTemplate) {
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(name)) {
            return;
        }

        String json = null;
        if (!TextUtils.isEmpty(apkName)) {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("pkg_name", apkName);
                jObj.put("icon_url", iconUrl);
                jObj.put("title", title);
                jObj.put("source", 0);
                jObj.put("page", 0);
                jObj.put("force_resume_download", true);
                jObj.put("user_op", 2);
                jObj.put("ext2", reportTemplate);
                json = jObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        DownloadRequest downloadInfo = new DownloadRequest(downloadUrl);
        downloadInfo.name = name;
        downloadInfo.onlyWifi = false;
        downloadInfo.showNotification = true;
        downloadInfo.description = json;

        DownloadManager2 downloadManager = DownloadManager2.getInstance();
        downloadManager.insertDownload(downloadInfo);
    }

    /**
     * Returns the string under key, or null when either argument is empty, the text is not a JSON
     * object or the key is absent.
     */
    private static String getJsonString(String json, String key) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optString(key, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the report JSON that bind passes on as the ext2 template. Each field comes from an
     * AdItem getter whose name differs from its key, for example sug_type from getDuration and
     * fbpos from getDescription, and the incoming template is nested under rf; hot is the string 1
     * or 0 from isClickable. These are the keys DownloadSession parses from ext2.
     */
    private static JSONObject buildReportJson(String adId, AdItem item, String reportTemplate) {
        int sugType = item.getDuration();
        String des = item.getPackageName();
        int resType = item.getClicks();
        int isAd = item.getCost();
        String fbPos = item.getDescription();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sug_type", sugType);
            jsonObject.put("res_type", resType);
            jsonObject.put("is_ad", isAd);
            jsonObject.put("des", des);
            jsonObject.put("posid", adId);
            jsonObject.put("rf", reportTemplate);
            jsonObject.put("fbpos", fbPos);
            jsonObject.put("hot", item.isClickable() ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Copies a framework row into the engine's state object field by field, mapping visible to
     * notifyEnabled and tag to extra, without touching any DownloadProgress. Returns false only
     * when either argument is null, which makes addListener skip the notification.
     */
    public static boolean copyDownloadInfo(DownloadState downloadState,
                                           com.cmcm.ad.engine.cache.download.DownloadState downloadInfo) {
        if (downloadState == null || downloadInfo == null)
            return false;

        downloadInfo.setUriAndProgress(downloadState.uri, downloadState.loaded,
                downloadState.total);
        downloadInfo.code = downloadState.code;
        downloadInfo.setUriAndPath(downloadState.uri, downloadState.path);
        downloadInfo.state = downloadState.state;
        downloadInfo.code = downloadState.code;
        downloadInfo.title = downloadState.title;
        downloadInfo.fileKey = downloadState.fileKey;
        downloadInfo.url = downloadState.url;
        downloadInfo.showNotify = downloadState.showNotify;
        downloadInfo.notifyEnabled = downloadState.visible;
        downloadInfo.retryCount = downloadState.retryCount;
        downloadInfo.extra = downloadState.tag;
        return true;
    }

    /**
     * Fills a DownloadProgress from a framework row: reuses the progress's state object or creates
     * one, copies the same fields as copyDownloadInfo, stores the row's extra in fileName and its
     * description in speedText, then hands the state back through updateState. Returns false only
     * for a null row.
     */
    private static boolean fillDownloadAd(DownloadState downloadItem,
                                          DownloadProgress downloadState) {
        if (downloadItem == null) {
            return false;
        }

        com.cmcm.ad.engine.cache.download.DownloadState state = downloadState.downloadState;
        if (null == state) {
            state = new com.cmcm.ad.engine.cache.download.DownloadState();
        }

        state.setUriAndProgress(downloadItem.uri, downloadItem.loaded, downloadItem.total);
        state.code = downloadItem.code;
        state.setUriAndPath(downloadItem.uri, downloadItem.path);
        state.state = downloadItem.state;
        state.code = downloadItem.code;
        state.title = downloadItem.title;
        state.fileKey = downloadItem.fileKey;
        state.url = downloadItem.url;
        downloadState.fileName = downloadItem.extra;
        state.showNotify = downloadItem.showNotify;
        downloadState.speedText = downloadItem.description;
        state.notifyEnabled = downloadItem.visible;
        state.retryCount = downloadItem.retryCount;
        state.extra = downloadItem.tag;
        downloadState.updateState(state);
        return true;
    }

    @Override
    public final void save(AdItem ad, String downloadUrl, String fileName) {
        if (ad == null || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fileName)) {
            return;
        }

        startDownload(ad.getId(), downloadUrl, fileName, ad.getPlacementId(), ad.getImageUrl(), "");
    }

    /**
     * Acts on the ad's download according to its current download state.
     *
     * @param downloadProgress DownloadProgress
     * @param adId             adId
     * @param ad               AdItem
     */
    @Override
    public final void bind(DownloadProgress downloadProgress, String adId, AdItem ad, String reportTemplate) {
        if (downloadProgress == null || ad == null) {
            return;
        }

        String apkName = ad.getPlacementId();
        String downloadUrl = ad.getToken();
        String title = ad.getId();
        String iconUrl = ad.getTrackingUrl();
        String newReportTemplate = buildReportJson(adId, ad,
                reportTemplate).toString();

        com.cmcm.ad.engine.cache.download.DownloadState state = downloadProgress.downloadState;
        if (state == null) return;

        // State codes handled: 0 starts a new download and toasts the title; 1 and 2 pause the
        // row, report code 2 and set the local state to 4; 3 installs the finished file; 4 and 7
        // resume when any network is up and set state 1, otherwise do nothing; 5 deletes the old
        // row, reports code 4 and downloads again; 8 passes the package name to
        // ApkInstaller.installApk; others are ignored.
        switch (state.state) {
            case 0:
                downloadAd(downloadProgress, adId, apkName, downloadUrl,
                        title, iconUrl, newReportTemplate);
                Toast.makeText(AdSdkCore.getInstance().getAppInfo().getContext(),
                        AdSdkCore.getInstance().getAppInfo().getContext().getString(R.string.webview_download_toast) + title,
                        Toast.LENGTH_SHORT).show();
                return;
            case 1:
            case 2: {
                checkInitialized();
                Uri uri = state.uri;
                if (uri != null) {
                    DownloadManager2 manager = downloadManager;
                    if (manager.context != null) {
                        DownloadDbProxy.pauseItem(manager.context, uri, true);
                    }
                }
                String fileKey = state.fileKey;
                String url = state.url;
                new AppDownloadBuilder().syncReport(fileKey,
                        ApkInstaller.resolveApkName(context, fileKey), url, null, 0L, 0, 2);
                // Only the in-memory state changes, so the caller's progress now holds 4 and the
                // next bind call takes the resume branch.
                state.state = 4;
                return;
            }
            case 3:
                DownloadTaskManager.getInstance().installDownloadedApk(
                        context, state.path, apkName);
                return;
            case 4:
            case 7:
                if (NetworkUtils.isAnyNetworkConnected(context)) {
                    NetworkUtils.isWifiConnected(context);
                    // Resuming goes through setFlag with the ad's token URL as the lookup key,
                    // which also sends report code 3.
                    setFlag(downloadUrl, false);
                    state.state = 1;
                    return;
                }
                break;
            case 5: {
                checkInitialized();
                // The old row is removed before downloadAd queues the same URL again.
                downloadManager.deleteDownload(state.uri);
                String fileKey = state.fileKey;
                new AppDownloadBuilder().syncReport(fileKey,
                        ApkInstaller.resolveApkName(context, fileKey), state.url, adId, 0L, 0, 4);
                downloadAd(downloadProgress, adId, apkName, downloadUrl,
                        title, iconUrl, newReportTemplate);
                return;
            }
            case 8:
                ApkInstaller.installApk(context, apkName);
                break;
            default:
                break;
        }
    }
}
