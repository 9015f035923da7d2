package com.cmcm.ad.data.dataProvider.adlogic.baidu;

import android.content.Context;

import com.cmcm.ad.AdSdkCore;
import com.adsdk.callback.AdCallback;
import com.adsdk.callback.AdListener;
import com.adsdk.client.NativeAdClient;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Timer;

public final class AdLoader {
   public Context       context;
    public AdCallback     callback;
    public AdCallback     fallbackCallback;
    public AdListener     listener;
    public NativeAdClient nativeAd;
    public Timer          timer;
    private String        dexPath              = null;
    private File          dexFile              = null;
    private static DexClassLoader classLoader;

    public int            timeoutSeconds       = 5;

    /**
     * Ties logging to the app's debug flag and lowers the timeout from its default of 5 seconds to
     * 3.
     */
    public final void refreshConfig() {
        AdLog.enabled = AdSdkCore.getInstance().getSettingsSource().getDefaults().debugEnabled;
        timeoutSeconds = 3;
    }
}
