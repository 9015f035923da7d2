/*
 * Helpers that act on ad entities. fillInstalledStatus lists installed packages once and sets
 * installStatus on each ad and sub-ad by package name; only sub-ads get a version check.
 * handleAdClick either installs the package and reports the click through dispatchAdEvent, or
 * refreshes the download progress from AdCacheManager and then binds a download or hands the model
 * to the cache manager. openClickTrackingUrls fetches each tracking URL on BackgroundThread.
 * isChineseLocale combines the LocaleHelper result with LocaleInfo constants.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cmcm.ad.AdRequestManager;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdRequestClient;
import com.cmcm.ad.engine.cache.AdCacheManager;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.engine.cache.download.DownloadState;
import com.cmcm.ad.data.model.BaseAdEntity;
import com.cmcm.ad.ui.util.BackgroundThread;
import com.cmcm.ad.utils.ApkInstaller;
import com.cmcm.ad.utils.NetworkUtils;
import com.cmcm.ad.utils.PackageQuery;

/**
 * 广告常用工具类
 *
 */
public final class AdUtils {
    /**
     * 填充安装信息<br/>
     * <br/>
     * 安装情况状态如下：<br/>
     * 0 :未安装<br/>
     * 1：已安装<br/>
     * 2：已安装老版本<br/>
     */
    public static void fillInstalledStatus(final List<? extends AdDetails> listAdDetails) {

        final List<? extends AdDetails> ads = listAdDetails;
        // A null list returns at once, before any package query is made.
        if (null == ads) {
            return;
        }

        Map<String, PackageInfo> hadInstallAppMap = new HashMap<String, PackageInfo>();
        // Installed packages are indexed once by package name, so each ad and sub-ad needs only
        // one map lookup; a duplicate package name keeps the last entry.
        final List<PackageInfo> installPackageList = new PackageQuery(AdSdkCore.getInstance().getAppInfo().getContext().getPackageManager()).getInstalledPackages(346);
        for (int idx = 0; idx < installPackageList.size(); ++idx) {
            final PackageInfo temp = installPackageList.get(idx);
            hadInstallAppMap.put(temp.packageName, temp);
        }

        for (int idx = 0; idx < ads.size(); ++idx) {
            final AdDetails adEntity = ads.get(idx);
            if (null == adEntity) {
                continue;
            }

            // 处理主广告的安装状态
            final PackageInfo adPack = hadInstallAppMap.get(adEntity.getPackageName());
            // The main ad gets only 0 or 1, because its minVersionCode is not compared here,
            // unlike sub-ads.
            if (null != adPack) {
                adEntity.installStatus = 1;
            } else {
                adEntity.installStatus = 0;
            }

            // 处理子广告的安装状态
            if (null == adEntity.getSubAds() || adEntity.getSubAds().isEmpty()) {
                continue;
            }
            // Sub-ads must be non-null, since each one is dereferenced without a check.
            for (final AdDetails subAdEntity : adEntity.getSubAds()) {
                final PackageInfo subPackInfo = hadInstallAppMap.get(subAdEntity.getPackageName());
                if (null != subPackInfo) {
                    // A negative minVersionCode means no minimum. Otherwise an installed version
                    // below it gives 2: minVersionCode 120 with versionCode 100 gives 2, while
                    // versionCode 120 or higher gives 1.
                    if (subAdEntity.minVersionCode >= 0) {
                        // minVersionCode 支持
                        if (subAdEntity.minVersionCode > subPackInfo.versionCode) {
                            subAdEntity.installStatus = 2;
                        } else {
                            subAdEntity.installStatus = 1;
                        }
                    } else {
                        // 未指定 minVersionCode
                        subAdEntity.installStatus = 1;
                    }
                } else {
                    subAdEntity.installStatus = 0;
                }
            }
        }
    }

    /**
     * 切换View的可视状态
     *
     * @param v            待恢复状态的View
     * @param visibleState 待恢复状态
     */
    public static void setVisibilityIfChanged(final View v, final int visibleState) {
        // A null view is ignored, and setVisibility is only called when the state actually
        // differs.
        if ((v != null) && (v.getVisibility() != visibleState)) {
            v.setVisibility(visibleState);
        }
    }

    /**
     * 处理广告点击<br/>
     * 业务逻辑:<br/>
     * 1.下载类广告或已下载完成的广告，直接安装并上报<br/>
     * 2.其它情况，未开始下载且非WIFI时交由缓存管理处理点击，否则绑定下载
     */
    public static void handleAdClick(final Context context, final String posId, final BaseAdEntity model) {
        // model must be non-null. Without a file key or a download progress the click does
        // nothing: no install, no download and no report.
        if (TextUtils.isEmpty(model.getFileKey()) || model.getDownloadProgress() == null) {
            return;
        }
        final boolean isDownloadCpi = 1 == model.adType;
        // The install path is taken for adType 1 whatever the progress, or for any ad whose
        // progress status is 8; only this path reports the click.
        final boolean canInstall = isDownloadCpi || model.getDownloadProgress().status == 8;

        if (canInstall) {
            ApkInstaller.install(context, model.getPackageName());
            dispatchAdEvent(posId, model);

        } else {
            if (model.getDownloadProgress() == null) {
                return;
            }
            // The cached progress for the file key replaces the model's own progress object; if
            // the cache has none, the click stops here without binding a download.
            DownloadProgress curProgress = AdCacheManager.getProgress(model.getFileKey());
            if (curProgress == null) {
                return;
            }
            model.setDownloadProgress(curProgress);
            DownloadState state = curProgress.downloadState;

            if (state != null && model.getDownloadProgress() != null) {
                model.getDownloadProgress().updateState(state);
            }

            // Only a state of 0 without Wi-Fi skips the download, and the model is put in the
            // cache manager under posId instead. A null state, any other state, or state 0 on
            // Wi-Fi all bind the download.
            if (state != null && state.state == 0) {
                if (!NetworkUtils.isWifiReady(context)) {
                    AdSdkCore.getInstance().getCacheManager().put(posId, model);
                    return;
                }

                AdCacheManager.bindDownload(model.getDownloadProgress(), posId, model);
            } else {
                AdCacheManager.bindDownload(model.getDownloadProgress(), posId, model);
            }
        }
    }

    /**
     * 广告事件上报
     *
     * @param posId        广告ID
     * @param showAdEntity 点击的广告
     */
    public static <T extends BaseAdEntity> void dispatchAdEvent(final String posId, final T showAdEntity) {
        AdRequestManager.getInstance().reportClick(posId, showAdEntity);
    }

    /**
     * 打开点击链接
     *
     * @param model 广告
     */
    public static <T extends BaseAdEntity> void openClickTrackingUrls(final T model) {
        final String urlsStr = model.getTrackingUrls();
        // Empty input and the literal text null both mean there are no tracking URLs.
        if (TextUtils.isEmpty(urlsStr) || "null".equals(urlsStr)) {
            return;
        }

        try {
            // The string must be a JSON array of objects, and each object posts its own background
            // task. A parse failure on any element ends the loop silently, while earlier tasks
            // stay posted: for [{"url":"a"},5] one task is posted, then getJSONObject(1) throws.
            final JSONArray urls = new JSONArray(urlsStr);
            if (urls.length() > 0) {
                for (int i = 0; i < urls.length(); i++) {
                    final JSONObject item = urls.getJSONObject(i);
                    if (item != null) {
                        BackgroundThread.postTask(new Runnable() {

                            @Override
                            public void run() {
                                // A missing url key yields an empty string, which is still passed
                                // to fetchUrl.
                                AdRequestClient.fetchUrl(item.optString("url", ""));
                            }
                        });
                    }
                }
            }
        } catch (final Exception e) {
            return;
        }
    }

    /**
     * 是否中国语言
     *
     * @return 是否中国语言
     */
    public static boolean isChineseLocale() {
        final LocaleInfo info = LocaleHelper.getLocaleInfo(AdSdkCore.getInstance().getAppInfo().getContext().getApplicationContext());
        // Both checks must pass: language zh with country TW gives false. A null LocaleInfo, which
        // LocaleHelper returns for a null context, also gives false.
        final boolean isChineseLanguage = (info != null && LocaleInfo.CHINESE.equals(info.language));
        final boolean isChinaCountry = (info != null && LocaleInfo.COUNTRY_CN.equals(info.country));
        return (isChineseLanguage && isChinaCountry);
    }
}
