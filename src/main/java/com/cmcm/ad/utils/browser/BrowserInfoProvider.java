package com.cmcm.ad.utils.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcm.ad.data.util.ActivityUtils;
import com.cmcm.ad.utils.browser.webview.CmInnerBrowser;

/**
 * Opens ad pages in the SDK's in-app browser.
 */
public final class BrowserInfoProvider {
    private static final BrowserInfoProvider INSTANCE = new BrowserInfoProvider();

    public static BrowserInfoProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Starts CmInnerBrowser on url; false when there is no url or the page cannot be started.
     */
    public boolean startBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(context, CmInnerBrowser.class);
        intent.putExtra("URL", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return ActivityUtils.startActivitySafely(context, intent);
    }
}
