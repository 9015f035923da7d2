/*
 * Reacts to apk download changes for the ad SDK. DownloadSession is a lazily created singleton
 * whose initialized flag is shared with ApkDownloadObserver: the flag limits the download-started
 * toast, shown only in a process whose name contains :download, to one until a completion resets
 * it. On completion the observer parses the report data saved in the item's extra JSON, sends
 * download and impression reports from the main process, and then starts installing the file.
 */
package com.cmcm.ad.downloader;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cmcm.ad.AdRequestManager;
import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.model.EmptyAd;
import com.cmcm.ad.report.builder.AppDownloadBuilder;
import com.cmcm.ad.utils.AdUtils;
import com.cmcm.download.framework.DownloadObserver;
import com.cmcm.download.state.DownloadState;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSession
{
    static final String TAG = "b";

    private volatile static DownloadSession instance;
    /**
     * Set once the start toast is shown and cleared on completion, so the toast appears at most
     * once between completions.
     */
    boolean initialized = false;

    private DownloadSession()
    {
    }

    public static DownloadSession getInstance()
    {
        if (instance == null)
            synchronized (DownloadSession.class)
            {
                if (instance == null)
                    instance = new DownloadSession();
            }
        return instance;
    }

    /**
     * 监听apk下载：下载开始时提示，单任务下载完成后上报并进行安装
     */
    public static final class ApkDownloadObserver implements DownloadObserver
    {
        final DownloadSession session;

        public ApkDownloadObserver(DownloadSession session)
        {
            super();
            this.session = session;
        }

        @Override
        public final void onItemChanged(DownloadState item)
        {
                if (item == null)
                    return;

                if (!"application/vnd.android.package-archive".equalsIgnoreCase(item.tag))
                    return;

                // State 2 shows the start toast only in the download process, only while the flag
                // is unset and only when the host context exists.
                if (item.state == 2)
                {
                    boolean isDownloadProcess;
                    String process = AdUtils.getProcessName();
                    if (!TextUtils.isEmpty(process) && process.contains(":download"))
                        isDownloadProcess = true;
                    else
                        isDownloadProcess = false;

                    if (isDownloadProcess)
                    {
                        if (!session.initialized
                                && AdSdkCore.getInstance().hostInfo.getContext() != null)
                        {
                            Toast.makeText(AdSdkCore.getInstance().hostInfo.getContext(),
                                    AdSdkCore.getInstance().hostInfo.getContext().getString(R.string.webview_download_toast)
                                            + item.title, Toast.LENGTH_SHORT).show();
                            session.initialized = true;
                        }
                    }
                }

                // Every state other than 3 stops here; state 3 clears the flag and goes on to
                // report and install, but only when both the file key and the extra JSON are
                // present.
                if (item.state != 3)
                    return;

                session.initialized = false;

                String id = item.fileKey;
                if (TextUtils.isEmpty(id))
                    return;

                String extraJson = item.extra;
                if (TextUtils.isEmpty(extraJson))
                    return;

                String adType = null;
                int xPositon = -1;
                int sugType = 0;
                String des = "";
                String posId = "";
                int resType = 0;

                JSONObject dataJson;
                String rf = null;
                String hot = null;
                try
                {
                    // ext2 must itself be a JSON string; if either parse fails the defaults above
                    // are kept and the reports still go out, with rf, adType and hot null, so the
                    // ad is not marked hot.
                    JSONObject jsonObject = new JSONObject(extraJson);
                    dataJson = new JSONObject(jsonObject.getString("ext2"));
                    xPositon = dataJson.optInt("x_posision", -1);
                    sugType = dataJson.optInt("sug_type", 0);
                    resType = dataJson.optInt("res_type", 0);
                    des = dataJson.optString("des", "");
                    posId = dataJson.optString("posid", "");
                    rf = dataJson.optString("rf", null);

                    hot = dataJson.optString("hot", "0");
                    adType = dataJson.optString("fbpos", null);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                EmptyAd info = new EmptyAd();
                info.setFileKey(id);
                info.setResType(resType);
                info.setSugType(sugType);
                info.setDescription(des);
                info.xPosition = xPositon;
                if (("" + 1).equals(hot))
                {
                    info.setHot(true);
                }
                else
                {
                    info.setHot(false);
                }
                info.packageName = adType;

                Log.d(DownloadSession.TAG, String.format("posId = %s, 下载成功", posId));

                // Reports go out only from the main process, while installation below runs in
                // whichever process received the change.
                if (AdUtils.isMainProcess())
                {
                    new AppDownloadBuilder().syncReport(id, item.title, item.url, posId,
                            item.sizeMb(), 0, 5);
                    AdSdkCore.getInstance().reportEvent(posId, 0, 7, null);
                    AdRequestManager.getInstance().reportImpressionWithUrl(posId, info, rf);
                }
                DownloadTaskManager.getInstance().installDownloadedApk(AdSdkCore.getInstance().hostInfo.getContext(),
                        item.path, item.fileKey);
        }
    }
}
