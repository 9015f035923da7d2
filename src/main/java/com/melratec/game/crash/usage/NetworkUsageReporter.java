/*
 * Records network usage per request. reportConnection takes an HttpURLConnection's content length
 * and passes it to reportUsage. reportUsage converts bytes to KB and keeps a process-wide total.
 * It adds usage that is not excluded to a 24-hour counter in GlobalPref and writes a FileLog line
 * for any request of at least 1 KB.
 */
package com.melratec.game.crash.usage;

import android.text.TextUtils;

import com.alterel.security.util.NetworkUtil;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.app.ProcessType;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.security.NetworkUtils;
import com.melratec.game.traffic.TrafficMonitor;
import com.drarivik.log.AppLog;
import com.drarivik.log.FileLog;

import java.net.HttpURLConnection;
import java.net.URLDecoder;

public final class NetworkUsageReporter {

    private static final boolean debugEnabled = NetworkUtils.shouldSampleRequest();
    /**
     * Running KB total for this process since the class loaded; it is not persisted.
     */
    private static long totalUsage;

    /**
     * 记录流量
     *
     * @param crashFile  请求来源标识
     * @param url	网络请求的地址url
     * @param usageBytes 流量字节数
     */
    public static void reportUsage(String crashFile, String url, long usageBytes) {
        // Negative sizes, such as -1 from an unknown content length, count as zero.
        long usageKb = Math.max(usageBytes, 0L);   // 字节
        totalUsage += usageKb / 1024.0f;   // 累计使用的流量(KB)

        try {
            URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
        }
        // Truncated to whole KB: 1500 bytes gives 1, while 1023 bytes gives 0 and so skips the log
        // line.
        int diff = (int) (usageKb / 1024.0f);          // 此次请求使用的流量(KB)

        byte networkTypeCode = NetworkUtil.getNetworkTypeCode(MelraTecApplication.getInstance());
        // Network code 1 maps to 1, codes 2, 3 and 5 map to 2, and any other code stays 3.
        int aNetworkType = 3;
        switch (networkTypeCode) {
            case 1:
                aNetworkType = 1;
                break;
            case 5:
                aNetworkType = 2;
                break;
            case 2:
            case 3:
                aNetworkType = 2;
                break;
        }


        int processType = ProcessType.getProcessType();
        boolean excludeUsage = false;
        // Type 1 is always excluded. Other types are excluded when the source name contains a
        // keyword, compared case-insensitively; for example, speedtestdownloader_x matches.
        if (aNetworkType != 1) {
            if (!TextUtils.isEmpty(crashFile)) {
                String[] keywords = {"SpeedTestDownloader",
                        "SpeedTestUploader", "VideoDownloadTask"};
                for (String keyword : keywords) {
                    if (crashFile.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                        excludeUsage = true;
                        break;
                    }
                }
            }
        } else {
            excludeUsage = true;
        }
        if (excludeUsage) {
            AppLog.info("UsageReport", "in wifi or execlude keyword: " + crashFile);
        } else {
            long before = GlobalPref.getInstance(0).getLong("current_network_usage_suspend_time");
            // Inside the 24-hour window the KB are added to the stored counter. Once the window
            // has passed, the counter restarts at this request's KB and the window starts now.
            if (System.currentTimeMillis() - before < 24 * 3600 * 1000L) {                 // 24小时内
                long after = GlobalPref.getInstance(0).getLong("current_network_usage") + diff;
                GlobalPref.getInstance(0).putLong("current_network_usage", after);

                if (after > 100 * 1024L) {
                    GlobalPref.getInstance(0).getLong(
                            "last_network_usage_report_time");
                } else if (after > 50 * 1024L) {
                    GlobalPref.getInstance(0).getLong(
                            "last_network_usage_report_time_50mb");
                }
            } else {   // 24小时外，网络使用统计重新开始计算
                GlobalPref.getInstance(0).putLong("current_network_usage", diff);
                GlobalPref.getInstance(0).putLong("current_network_usage_suspend_time",
                        System.currentTimeMillis());
            }
        }

        if (diff > 0) {
            // The line holds the process type, network type, first three characters of the source,
            // this request's KB, the process total and the stored counter.
            String formerKeyword = "pid=" + processType + " nw=" + aNetworkType + " kw=" +
                    crashFile.substring(0, crashFile.length() <= 3 ? crashFile.length() : 3)
                    + " ln=" + diff + " al=" + totalUsage + " ug=" +
                    GlobalPref.getInstance(0).getLong("current_network_usage");

            TrafficMonitor.TrafficRecord trafficStatus = new TrafficMonitor(MelraTecApplication.getInstance()).collectTraffic();
            // Receive and transmit byte counts are appended only when collectTraffic returns a
            // record.
            if (trafficStatus != null) {
                formerKeyword += " rx=";
                formerKeyword += trafficStatus.rxBytes;
                formerKeyword += " tx=";
                formerKeyword += trafficStatus.txBytes;
            }

            FileLog.getInstance().writeLog("UsageReport", formerKeyword);
        }
    }

    public static void reportConnection(String crashFile, HttpURLConnection inUrlConnection) {
        // Null connections and HEAD requests are ignored; the reported size is the declared
        // content length, not the bytes actually read.
        if (inUrlConnection == null) {
            return;
        }
        String requestMethod = inUrlConnection.getRequestMethod();
        if (requestMethod.equals("HEAD")) {
            return;
        }
        String resUrl = inUrlConnection.getURL().toString();
        long contentLength = inUrlConnection.getContentLength();
        reportUsage(crashFile, resUrl, contentLength);
    }
}
