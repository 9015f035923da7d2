/*
 * Exposes a base URL constant, built once by a private static helper when the interface is first
 * initialized.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

import com.cmcm.ad.AdSdkCore;

public interface ApiUrls {
    String baseUrl =  buildBaseUrl();

    private static String buildBaseUrl() {
        StringBuilder sb = new StringBuilder();
        AdSdkCore.getInstance().getAppInfo();
        sb.append("http://config.ads.example/b/");
        return sb.toString();
    }
}
