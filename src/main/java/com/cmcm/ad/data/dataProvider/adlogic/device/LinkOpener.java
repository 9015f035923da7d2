package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.ad.data.util.ActivityUtils;

/**
 * 链接打开工具<br/>
 *
 */
public final class LinkOpener {
    /**
     * 打开链接。链接为空时按包名处理
     *
     * @param context     应用上下文
     * @param packageName 应用包名
     * @param url         跳转链接
     * @return 有没有成功打开
     */
    public static boolean openLink(final Context context, final String packageName, final String url) {
        // A null context or empty package name fails before anything starts; an empty url is still
        // allowed.
        if ((null == context) || TextUtils.isEmpty(packageName)) {
            return false;
        }

        return startViewIntent(context, packageName, url);
    }

    /**
     * 使用 ACTION_VIEW 打开 url
     *
     * @param context     应用上下文
     * @param packageName 应用包名
     * @param url         跳转链接
     * @return 有无打开成功
     */
    public static boolean startViewIntent(final Context context, final String packageName, final String url) {
        // With no url the package is launched and true is returned whatever the launch outcome.
        if (TextUtils.isEmpty(url)) {
            PackageUtil.launchPackage(context, packageName);
            return true;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs the new task flag.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return ActivityUtils.startActivitySafely(context, intent);
    }
}
