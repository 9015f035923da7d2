/*
 * Builds and launches a VIEW intent aimed at the market app package for an ad, and supplies the
 * placement id list that decides which ads MiuiShopManager reports. The ad's landing URL is parsed
 * as JSON, and its miui_download_url field becomes the intent data. launchIntent checks that some
 * activity can handle the intent, then starts it from the manager's top activity, or from the
 * application context with task flags when there is no top activity.
 */
package com.cmcm.ad.ui.util.miui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.engine.ad.AdItem;

import org.json.JSONObject;

public final class MiuiShopIntents {

    public static Intent buildMarketIntent(AdItem adItem) {
        Intent intent = null;
        try {
            String marketUrl = adItem.getLandingUrl();
            // Landing text that is not a JSON object throws here and the method returns null; for
            // example, {"miui_download_url":"u"} yields an intent whose data is "u".
            JSONObject landingUrlObj = new JSONObject(adItem.getLandingUrl());
            // isNull is true both when the key is absent and when its value is JSON null, so
            // either case gives a null intent.
            boolean landingUrlExist = !landingUrlObj.isNull("miui_download_url") && !TextUtils.isEmpty(marketUrl);
            if (landingUrlExist) {
                String downloadUrl = landingUrlObj.getString("miui_download_url");
                intent = new Intent("android.intent.action.VIEW");
                intent.setPackage("com.xiaomi.market");
                intent.setData(Uri.parse(downloadUrl));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intent;
    }

    public static boolean launchIntent(Intent intent) {
        // Resolving first means a device with no matching activity gets false instead of an
        // ActivityNotFoundException.
        if (!canResolve(AdSdkCore.getInstance().getAppInfo().getContext(), intent)) {
            return false;
        }

        try {
            Activity activity = MiuiShopManager.getInstance().topActivity;

            if (activity != null && activity instanceof Activity) {
                activity.startActivity(intent);
            } else {
                // Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK
                // also clears any existing task of the target before it starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AdSdkCore.getInstance().getAppInfo().getContext().startActivity(intent);
            }
        } catch (Exception ne) {
            // Any failure to start, such as a SecurityException, is reported as false.
            return false;
        }
        return true;
    }

    private static boolean canResolve(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }

        ResolveInfo resolveInfo = null;
        try {
            // MATCH_DEFAULT_ONLY limits the match to activities that declare the default category,
            // as startActivity requires for implicit intents; both exceptions and Errors from the
            // lookup count as unresolvable.
            resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            return false;
        } catch (java.lang.Error e) {
            return false;
        }

        return resolveInfo != null;
    }


    /**
     * The lookup key also serves as the fallback, so a null result gives the comma-joined text
     * "108287,108288", which reportInstallResult tests with String.contains.
     */
    public static String getPlacementIds () {
        String placementIdStr = ConfigProxy.getString("108287,108288");
        if(placementIdStr==null){
            placementIdStr="108287,108288";
        }
        return placementIdStr;
    }
}
