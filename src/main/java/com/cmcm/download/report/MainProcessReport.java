/*
 * Builds a "gamemaster_download_mainprocess" record: the constructor presets version 9 and
 * appstore 1, and report adds package, name, action, size, install type, current network type and
 * source, with fixed appver 0, page 10 and pagetype 0, then calls finish.
 */
package com.cmcm.download.report;

import com.cmcm.download.DownloadManager2;
import com.cmcm.download.util.NetworkUtils;

public final class MainProcessReport extends ReportBase {


    public MainProcessReport() {
        super("gamemaster_download_mainprocess");
        super.putByte("version",(byte) 9);
        super.putByte("appstore",(byte) 1);
    }

    public final void report(String pkg, String name, byte action, int appSize, byte installType, byte source) {
        super.putString("package_name", pkg);
        super.putString("app_name", name);
        super.putByte("action", action);
        super.putInt("appver", 0);
        super.putInt("appsize", appSize);
        super.putByte("install_type", installType);
        super.putByte("netstate", (byte) NetworkUtils.getNetworkType(DownloadManager2.getContext()));
        super.putInt("source", source);
        super.putInt("page", 10);
        super.putInt("pagetype", 0);
        finish();
    }

}
