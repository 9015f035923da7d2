package com.syrevan.com.zenvovik.logic.model;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.sdk.GameSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of the download-for-coins page and their downloads through the system
 * DownloadManager.
 */
public class GiftAdManager {

    public List<GiftAd> adList = new ArrayList<>();

    public GiftAd findAdByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        for (GiftAd ad : adList) {
            if (packageName.equals(ad.getPackageName())) {
                return ad;
            }
        }
        return null;
    }

    /** True while one of the apps is still downloading. */
    public boolean hasPendingDownload() {
        for (GiftAd ad : adList) {
            if (ad.getAdState() == 2) {
                return true;
            }
        }
        return false;
    }

    /** Starts the install of each app whose download finished but that is not installed yet. */
    public void startPendingDownloads() {
        for (GiftAd ad : adList) {
            if (ad.getAdState() == 3) {
                DownloadHelper.installApk(ad);
            }
        }
    }

    /**
     * A downloaded app is handed to the installer; otherwise its APK is queued with the system
     * DownloadManager and watched on a worker thread, which reports to the listener.
     */
    public void downloadAd(final GiftAd ad, final DownloadHelper.DownloadListener2 listener) {
        if (ad.getAdState() == 3) {
            DownloadHelper.installApk(ad);
            return;
        }
        if (ad.getAdState() == 2 || TextUtils.isEmpty(ad.getDownloadUrl())) {
            return;
        }
        Context context = GameSdk.getInstance().appContext;
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ad.getDownloadUrl()));
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, ad.getPackageName() + ".apk");
        final long id = downloadManager.enqueue(request);
        ad.setDownloadRequestId(id);
        ad.setAdState(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadHelper.monitorDownload(ad, id, downloadManager, listener);
            }
        }).start();
    }
}
