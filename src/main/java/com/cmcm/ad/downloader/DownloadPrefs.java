/*
 * Keeps download bookkeeping in a private SharedPreferences file, held by a lazily created
 * process-wide singleton. Each method first returns early for missing prefs or an empty key, then
 * uses the file directly when AdUtils.isMainProcess() is true and otherwise delegates to
 * DownloadConfigProvider_cn. The Local variants always touch this process's file, so the provider
 * can serve requests from other processes without routing back into itself.
 */
package com.cmcm.ad.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.utils.AdUtils;

public class DownloadPrefs {
    /**
     * Volatile makes double-checked locking work: a thread that sees a non-null instance also sees
     * it fully constructed.
     */
    public static volatile DownloadPrefs instance;

    private Context context;
    SharedPreferences prefs;
    private final String prefsName = "app_download_trance";

    /**
     * AdSdkCore must already hold an app context before the first getInstance call.
     */
    private DownloadPrefs() {
        context = AdSdkCore.getInstance().getAppInfo().getContext();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static DownloadPrefs getInstance() {
        if (instance == null) {
            synchronized (DownloadPrefs.class) {
                if (instance == null) {
                    instance = new DownloadPrefs();
                }
            }
        }
        return instance;
    }

    public final String getString(String key, String defVal) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return defVal;
        }

        if (AdUtils.isMainProcess()) {
            return prefs.getString(key, defVal);
        } else {
            String value = DownloadConfigProvider_cn.loadString(key, defVal);
            return value;

        }

    }

    /**
     * A null value is dropped rather than stored, and commit() writes synchronously on the calling
     * thread.
     */
    public final void putString(String key, String value) {
        if (prefs != null && !TextUtils.isEmpty(key) && value != null) {
            if (AdUtils.isMainProcess()) {
                prefs.edit().putString(key, value).commit();
            } else {
                DownloadConfigProvider_cn.saveString(key, value);
            }
        }

    }

    /**
     * Only the non-main path uses the boolean argument, passing it to the provider; the main
     * process answers with contains(key) alone.
     */
    public final boolean hasKey(String key, boolean value) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        }
        if (AdUtils.isMainProcess()) {
            return prefs.contains(key);
        } else {
            boolean ifExist = DownloadConfigProvider_cn.containsKey(key,
                    value);
            return ifExist;
        }

    }

    /**
     * In the main process this returns commit()'s success flag; elsewhere it returns the
     * provider's result.
     */
    public final boolean remove(String key) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        }
        if (AdUtils.isMainProcess()) {
            return prefs.edit().remove(key).commit();
        } else {
            return DownloadConfigProvider_cn.removeKey(key);
        }
    }

    /**
     * Removes the key from this process's file directly; DownloadConfigProvider_cn calls it, so it
     * must not go through the provider again.
     */
    public final boolean removeLocal(String key) {
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        }
        return prefs.edit().remove(key).commit();
    }

    /**
     * Stores the value in this process's file directly (see removeLocal).
     */
    public final void putStringLocal(String key, String value) {
        if (prefs != null && !TextUtils.isEmpty(key) && value != null) {
            prefs.edit().putString(key, value).commit();
        }
    }
}
