package app.sdk.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.sdk.pkg.info.AppInfo;

/**
 * Package lookups of installed apps.
 */
public interface ResourceRegistry {

    PackageInfo getPackageInfo(String packageName);

    AppInfo getAppInfo(String packageName) throws PackageManager.NameNotFoundException;
}
