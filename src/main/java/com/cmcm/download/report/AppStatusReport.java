/*
 * Builds one "gamemaster_download_appstatus" record for a download state, or an all-default record
 * when the state is null. It maps the state and the user_op value in the extra JSON to an action
 * code, adds size in MB, percent done, title, network type and retry count, and includes free
 * external storage that is measured once and cached in a static field.
 */
package com.cmcm.download.report;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.cmcm.download.DownloadManager2;
import com.cmcm.download.state.DownloadState;
import com.cmcm.download.util.DownloadUtils;
import com.cmcm.download.util.NetworkUtils;

import java.io.File;

public final class AppStatusReport extends ReportBase {
    private static byte reportVersion = 6;
    /**
     * 0 means not yet measured, so a device reporting 0 MB is measured again on each call, while
     * -1 from an unmounted older device stays cached.
     */
    private static int freeSpaceMb = 0;



    private AppStatusReport() {
        super("gamemaster_download_appstatus");
    }

    public static void report(DownloadState state) {
        if (freeSpaceMb == 0) {
            freeSpaceMb = (int) getFreeSpaceMb();
        }

        byte action = 0;
        int sizeMb = 0;
        byte progress = 0;
        String name = "";
        int rawstate = 0;
        byte networkState = 0;
        // A null state leaves every field, network included, at 0 or empty.
        if (state == null) {
            action = 0;
            sizeMb = 0;
            progress = 0;
            name = "";
            rawstate = 0;
        } else {
            sizeMb = state.sizeMb();
            progress = (byte) state.percent();

            networkState = (byte)NetworkUtils.getNetworkType(DownloadManager2.getContext());
            int user_op = DownloadUtils.getJsonInt(state.extra, "user_op", -1);

            // Only states below 0x7F (127) set the action; higher ones leave it 0.
            if (state.state < 0x7F) {

                // State 4 is split by user_op: 1 gives 32, 2 gives 31, and anything else,
                // including the default -1, gives 33.
                if(state.state == 4) {
                    if(user_op == 1) {
                        action = 32;
                    } else if(user_op == 2) {
                        action = 31;
                    } else {
                        action = 33;
                    }
                } else {
                    action = (byte)state.state;
                }
            }
            name = state.title;
            // rawstate carries the retry count, not the state.
            rawstate = state.retryCount;
        }

        final AppStatusReport report = new AppStatusReport();

        report.putByte("version", reportVersion);
        report.putByte("action", action);
        report.putInt("space", freeSpaceMb);
        report.putInt("game_size", sizeMb);
        report.putByte("game_progress", progress);
        report.putString("game_name", name);
        report.putByte("network", networkState);
        report.putInt("rawstate", rawstate);
        report.finish();
    }

    // 外部存储可用空间 (MB)
    private static long getFreeSpaceMb() {
        long freeSpace = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            try {
                File path = Environment.getExternalStorageDirectory();
                if (path != null && !TextUtils.isEmpty(path.getPath())) {
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSizeLong();
                    long availableBlocks = stat.getAvailableBlocksLong();
                    freeSpace = blockSize * availableBlocks / 1024 / 1024;
                } else {
                    freeSpace = 0;
                }
            } catch (Exception e) {
                return 0;
            }


        } else {
            String status = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(status)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                freeSpace = blockSize * availableBlocks / 1024 / 1024;
            }
        }
        return freeSpace;
    }


}
