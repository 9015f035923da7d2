package app.sdk.pkg.info;

import android.content.pm.ApplicationInfo;

/**
 * An installed app: its ApplicationInfo and its label.
 */
public class AppInfo {

    public final ApplicationInfo applicationInfo;
    public final String label;

    public AppInfo(ApplicationInfo applicationInfo, String label) {
        this.applicationInfo = applicationInfo;
        this.label = label;
    }

    public String getPackageName() {
        return applicationInfo.packageName;
    }
}
