/*
 * Finishes the download lifecycle for a package: it installs the downloaded APK, and once the
 * package is installed it cleans up the download, broadcasts completion, reports events and, for
 * ads, launches the app. handleInstallComplete checks the cached DownloadProgress, deletes the APK
 * file of every DownloadContract row matching apkid, and marks those rows status 1000 with an
 * empty path. It then parses the last row's extra JSON into an EmptyAd for reporting.
 * removeDownload deletes rows asynchronously through deleteRecordWithRetry, which reposts itself
 * on the UI thread.
 */
package com.cmcm.ad.downloader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.ad.AdRequestManager;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.adconfig.AdConfig;
import com.cmcm.ad.data.dataProvider.adlogic.model.EmptyAd;
import com.cmcm.ad.data.dataProviderCoordinator.util.UiThread;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.engine.cache.download.DownloadState;
import com.cmcm.ad.report.builder.AppDownloadBuilder;
import com.cmcm.ad.utils.ApkInstaller;
import com.cmcm.ad.install.AutoInstallHelper;
import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.DownloadManager2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTaskManager {
    private static final String TAG = "c";
    /**
     * The completion broadcast is posted to the main looper because handleInstallComplete may run
     * on any thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile DownloadTaskManager instance;

    private DownloadTaskManager() {
    }

    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }

        return instance;
    }

    public static void installDownloadedApk(Context context, final String filePath, final String packageName) {
        if ((context == null) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(packageName)) {
            return;
        }

        // The attempt is reported before the file check, so a missing APK still produces an
        // attempt report, followed by a syncReport with code 10 instead of an install.
        AutoInstallHelper.reportInstallAttempt(context, packageName);

        // 文件不存在时上报
        if (!(new File(filePath)).exists()) {
            new AppDownloadBuilder().syncReport(packageName, null, null, null, 0L, 0, 10);
            return;
        }

        AutoInstallHelper.installApk(context, filePath, packageName);
    }

    /**
     * 处理一次下载的安装完成相关操作，主要包括删除相关文件，更新下载记录，回调，上报，激活
     * 同步方法
     */
    public final synchronized void handleInstallComplete(final Context context, final String packageName) {
        if ((context == null) || TextUtils.isEmpty(packageName)) {
            return;
        }

        // 从Cache中获取DownloadProgress
        DownloadProgress downloadProgress = AdDownloadHelper.getInstance().getDownloadAd(context, packageName);
        // With no cached progress or state for the package there is nothing to finish, and the
        // database is left untouched.
        if (downloadProgress == null) {
            return;
        }

        final DownloadState downloadState = downloadProgress.downloadState;
        if (downloadState == null) {
            return;
        }

        // 8 is the state this method broadcasts after updating, so a cached state already at 8
        // ends the call here.
        if (downloadState.state == 8) {
            return;
        }

        final String where = "apkid=?";
        final String[] whereArgs = new String[]{packageName};
        ContentResolver contentResolver = null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, new String[]{
                    "_data",
                    "extra",
            }, where, whereArgs, null);
        } catch (Exception e) {
            // A failed query is only logged; the resulting null cursor ends the method.
            e.printStackTrace();
        }

        if (null == cursor) {
            return;
        }

        // Only the last row's extra survives the loop, so when several rows share a package the
        // earlier extras are ignored.
        String lastExtra = null;
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // 获取数据库中的字段
                String filePath = cursor.getString(0);
                lastExtra = cursor.getString(1);

                // 删除APK文件
                boolean isEmpty = TextUtils.isEmpty(filePath);
                if (!isEmpty) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } finally {
            cursor.close();
        }

        // 更新下载记录的状态
        ContentValues values = new ContentValues();
        values.put("status", 1000);
        values.put("_data", "");    // 清空文件路径
        contentResolver = context.getContentResolver();
        // rows gates everything below, so a package with no matching row gets no broadcast,
        // reports or launch.
        int rows = contentResolver == null ? 0 : contentResolver.update(DownloadContract.CONTENT_URI, values, where, whereArgs);

        // 更新记录成功，在主线程通知下载状态变化
        if (rows > 0) {
            if (!TextUtils.isEmpty(packageName)) {
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // This is the download library's DownloadState, not the cached one,
                            // carrying the cached uri and the package name as fileKey.
                            com.cmcm.download.state.DownloadState downloadState2 = new com.cmcm.download.state.DownloadState(8);
                            downloadState2.uri = downloadState.uri;
                            downloadState2.fileKey = packageName;
                            DownloadManager2.getInstance().listenerDepot.notifyObservers(downloadState2);
                        }
                    });
                }
            }

            int outPutAutoInstallSwitch = -1;
            String posId = "";
            int sugType = 0;
            int resType = 0;
            boolean isAd = false;
            String desc = "";
            String recommendReason = null;
            String deeplink = "";
            String is_newad = null;
            String fb_pos = null;
            // extra holds a JSON object whose ext2 field is a second JSON document encoded as a
            // string. For example {"ext2":"{\"posid\":\"12\",\"is_ad\":1}"} gives posId "12" and
            // isAd true. A missing ext2 or bad JSON keeps all defaults, and the reports below
            // still run with an empty posId.
            if (!TextUtils.isEmpty(lastExtra)) {
                try {
                    JSONObject jsonObject = new JSONObject(lastExtra);
                    jsonObject = new JSONObject(jsonObject.getString("ext2"));

                    outPutAutoInstallSwitch = jsonObject.optInt("x_posision", -1);
                    sugType = jsonObject.optInt("sug_type", 0);
                    resType = jsonObject.optInt("res_type", 0);
                    isAd = 1 == jsonObject.optInt("is_ad", 0);
                    desc = jsonObject.optString("des", "");
                    posId = jsonObject.optString("posid", "");
                    recommendReason = jsonObject.optString("rf", null);
                    deeplink = jsonObject.optString("deeplink", "");
                    is_newad = jsonObject.optString("hot", "0");
                    jsonObject.optString("browserurl", null);
                    fb_pos = jsonObject.optString("fbpos", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            final EmptyAd emptyAd = new EmptyAd();
            emptyAd.setPkgName(packageName);
            emptyAd.setResType(resType);
            emptyAd.setSugType(sugType);
            emptyAd.setDesc(desc);
            emptyAd.xPosition = outPutAutoInstallSwitch;

            // Only the exact text "1" marks the ad as hot; the default "0" and any other value do
            // not.
            if ("1".equals(is_newad)) {
                emptyAd.setHot(true);
            } else {
                emptyAd.setHot(false);
            }

            emptyAd.fbPos = fb_pos;
            Log.d(TAG, "posId = " + posId + ", 安装成功");
            AdRequestManager.getInstance().reportClickWithUrl(posId, emptyAd, recommendReason);

            // Install completion (code 7, event 8) is reported for every install; the ad branch
            // below adds activation (code 8, event 9).
            new AppDownloadBuilder().syncReport(emptyAd.getPkgName(), null, null, null, 0L, 0, 7);//安装完成后先上报安装完成
            AdSdkCore.getInstance().reportEvent(posId, 0, 8, null);

            // 如果广告
            if (isAd) {
                //如果activity 激活路径存在对activity 进行激活，否则对packagename 进行激活
                if (!TextUtils.isEmpty(deeplink)) {
                    ApkInstaller.openDeeplink(context, emptyAd.getPkgName(), deeplink);
                } else {
                    ApkInstaller.launchApp(context, emptyAd.getPkgName());
                    Log.d(TAG, "posId = " + posId + ", 激活成功");
                }

                new AppDownloadBuilder().syncReport(emptyAd.getPkgName(), null, null, null, 0L, 0, 8);
                AdSdkCore.getInstance().reportEvent(posId, 0, 9, null);

                // 移入缓存
                AdRequestManager.getInstance().reportShow(emptyAd, posId, recommendReason, 0);
            }
        }
    }

    /**
     * 删除指定packageName的下载信息
     */
    public final synchronized void removeDownload(final Context context, final String packageName) {
        if ((context != null) && !TextUtils.isEmpty(packageName)) {
            // Deletion happens later on the UI thread, so this returns before the rows are gone.
            deleteRecordWithRetry(context, "apkid=?", packageName, 0);
        }
    }

    /**
     * 删除下载列表的数据
     *
     * @param context    :Context
     * @param selection  :查询条件
     * @param selectArgs ：查询参数
     * @param retryCount :第几次删除
     */
    public final void deleteRecordWithRetry(final Context context, final String selection, final String selectArgs, final int retryCount) {
        // Each attempt runs 300 ms after posting. If delete removes zero rows and retryCount is at
        // most 5, another attempt is posted, so a first call with 0 makes up to seven attempts
        // (retryCount 0 through 6). An IllegalArgumentException ends the retries silently.
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    int ret = context.getContentResolver().delete(DownloadContract.CONTENT_URI,
                            selection,
                            new String[]{selectArgs});
                    if ((ret == 0) && retryCount <= 5) {
                        deleteRecordWithRetry(context, selection, selectArgs, retryCount + 1);
                    }
                } catch (IllegalArgumentException e) {

                }
            }
        };
        UiThread.postDelayed(runnable, 300L);
    }
}
