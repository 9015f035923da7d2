/*
 * Builds the event named by the user-agent prefix plus _app_download_mainprocess for app download
 * steps. syncReport posts a task to BackgroundThread, and that task fills this same builder and
 * sends it. The task uses DownloadPrefs to remember which posid started a package's download, so
 * later actions for that package report the same posid.
 */
package com.cmcm.ad.report.builder;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.device.NetworkUtil;
import com.cmcm.ad.downloader.DownloadPrefs;
import com.cmcm.ad.ui.util.BackgroundThread;

public final class AppDownloadBuilder extends BaseReport {

    public AppDownloadBuilder() {
        final String prefix = AdSdkCore.getInstance().getSettingsSource().getUserAgent();
        final String name = prefix + "_app_download_mainprocess";
        setEventName(name);
        markReported();
        setPackageName("");
        setAppName("");
        setAction(0);
        setNetState(0);
        // null goes through the empty branch of setPosId, so posid starts as the number 0.
        setPosId(null);
        setAppVer(0);
        setAppSize(0);
        setInstallType(0);
    }

    private AppDownloadBuilder setPackageName(final String value) {
        put("package_name", value);
        return this;
    }

    private AppDownloadBuilder setAppName(final String value) {
        put("app_name", value);
        return this;
    }

    private AppDownloadBuilder setAction(final int value) {
        put("action", value);
        return this;
    }

    private AppDownloadBuilder setNetState(final int value) {
        put("netstate", value);
        return this;
    }

    /**
     * posid is sent as an int. "1234" gives 1234, while empty, null, non-numeric ("12a") or
     * out-of-int-range text gives 0, because Integer.valueOf throws NumberFormatException.
     */
    final AppDownloadBuilder setPosId(final String value) {
        if (TextUtils.isEmpty(value)) {
            put("posid", 0);
        } else {
            try {
                final int posid = Integer.valueOf(value);
                put("posid", posid);
            } catch (NumberFormatException e) {
                put("posid", 0);
            }
        }
        return this;
    }

    private AppDownloadBuilder setAppVer(final int value) {
        put("appver", value);
        return this;
    }

    private AppDownloadBuilder setAppSize(final long value) {
        put("appsize", value);
        return this;
    }

    private AppDownloadBuilder setInstallType(final int value) {
        put("install_type", value);
        return this;
    }

    /**
     * Returns before any field is written. The task fills and sends this instance on
     * BackgroundThread, so two calls on one builder write into the same JSON.
     */
    public final void syncReport(final String packageName, final String appName, final String extraInfo,
                                 final String posId, final long appSize, final int installType, final int action) {
        Log.d("DownloadReport", "syncReport: ++++++++++++++++++++++++++++++++++++++ " + action);
        BackgroundThread.postTask(new Runnable() {
            @Override
            public final void run() {
                String id = posId;
                // With an empty package name, no posid is stored or read, and posid keeps its
                // earlier value, which is 0 after the constructor.
                if (!TextUtils.isEmpty(packageName)) {
                    // action 1: remember the posid for this package, otherwise read it back
                    if (action == 1) {
                        // A null posId is stored as "", and so it is reported as 0.
                        if (id == null) {
                            id = "";
                        }
                        DownloadPrefs.getInstance().putString(packageName, id);
                    } else {
                        // A missing entry yields null, which setPosId turns into 0.
                        id = DownloadPrefs.getInstance().getString(packageName, null);
                    }
                    setPosId(id);
                }
                if (packageName != null) {
                    setPackageName(packageName);
                }
                if (appName != null) {
                    setAppName(appName);
                }
                setAppVer(0);
                setAppSize(appSize);
                setInstallType(installType);
                setAction(action);
                int netState = NetworkUtil.getNetworkType(AdSdkCore.getInstance().getAppInfo()
                        .getContext());
                // A network type of 0 is reported as 64 instead.
                if (netState == 0) {
                    netState = 64;
                }
                setNetState(netState);
                // uptime2 is the current Unix time in whole seconds, stored as a string.
                put("uptime2", String.valueOf(System.currentTimeMillis() / 1000));
                // Action 7 deletes the stored posid only after it was read above. This event
                // therefore still carries the posid, and later events for the package fall back to
                // 0.
                if (action == 7 &&
                        DownloadPrefs.getInstance().hasKey(packageName, false)) {
                    DownloadPrefs.getInstance().remove(packageName);
                }
                send();
            }
        });
    }
}
