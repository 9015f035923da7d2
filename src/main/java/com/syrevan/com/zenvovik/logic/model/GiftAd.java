package com.syrevan.com.zenvovik.logic.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One app offered by the download-for-coins page, as its H5 page hands it over (Gson). adState: 0
 * new, 2 downloading, 3 downloaded, 5 installed/open, 6 failed, 8 installed after download, 9
 * cancelled.
 */
public class GiftAd {

    @SerializedName("package_name")
    private String packageName;
    @SerializedName("download_url")
    private String downloadUrl;
    private int res_type;
    private String qys_channel;
    private String qys_sequence;
    private int adState;
    private int adProgress;
    private boolean showOpenCashDlg;
    private long downloadRequestId;
    public boolean isReportDownloadClick;

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getRes_type() {
        return res_type;
    }

    public String getQys_channel() {
        return qys_channel;
    }

    public String getQys_sequence() {
        return qys_sequence;
    }

    public int getAdState() {
        return adState;
    }

    public void setAdState(int adState) {
        this.adState = adState;
    }

    public int getAdProgress() {
        return adProgress;
    }

    public void setAdProgress(int adProgress) {
        this.adProgress = adProgress;
    }

    public boolean isShowOpenCashDlg() {
        return showOpenCashDlg;
    }

    public void setShowOpenCashDlg(boolean showOpenCashDlg) {
        this.showOpenCashDlg = showOpenCashDlg;
    }

    public long getDownloadRequestId() {
        return downloadRequestId;
    }

    public void setDownloadRequestId(long downloadRequestId) {
        this.downloadRequestId = downloadRequestId;
    }

    public static String adToJsonStr(GiftAd ad) {
        return ad == null ? null : new Gson().toJson(ad);
    }

    public static String adsToJsonArray(List<GiftAd> ads) {
        return ads == null || ads.isEmpty() ? null : new Gson().toJson(ads);
    }
}
