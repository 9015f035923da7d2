package com.cmcm.ad.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * PackageManager queries that answer an empty list instead of throwing (the package manager can
 * fail with a dead binder or a too-large transaction).
 */
public final class PackageQuery {
    private final PackageManager packageManager;

    public PackageQuery(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public List<ApplicationInfo> getInstalledApplications() {
        try {
            List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
            return list != null ? list : new ArrayList<ApplicationInfo>();
        } catch (Exception e) {
            return new ArrayList<ApplicationInfo>();
        }
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        try {
            List<PackageInfo> list = packageManager.getInstalledPackages(flags);
            return list != null ? list : new ArrayList<PackageInfo>();
        } catch (Exception e) {
            return new ArrayList<PackageInfo>();
        }
    }

    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        try {
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, flags);
            return list != null ? list : new ArrayList<ResolveInfo>();
        } catch (Exception e) {
            return new ArrayList<ResolveInfo>();
        }
    }
}
