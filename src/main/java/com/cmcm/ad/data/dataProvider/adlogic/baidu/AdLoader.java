/*
 * Holds the state of one ad load (context, callback, listener, client, timer) together with a
 * timeout task that reports failure to the listener when time runs out and the callback has not
 * already reported. refreshConfig copies the SDK debug flag into AdLog and lowers the timeout. The
 * task clears the listener after it runs, so a second run reports nothing.
 */
package com.cmcm.ad.data.dataProvider.adlogic.baidu;

import android.content.Context;
import android.util.Log;

import com.cmcm.ad.AdSdkCore;
import com.adsdk.callback.AdCallback;
import com.adsdk.callback.AdError;
import com.adsdk.callback.AdListener;
import com.adsdk.client.NativeAdClient;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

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

    /**
     * Starts at 5 seconds and becomes 3 once refreshConfig runs.
     */
    public int            timeoutSeconds       = 5;

    public final void refreshConfig() {
        // Turns AdLog output on or off from the SDK's default settings.
        AdLog.enabled = AdSdkCore.getInstance().getSettingsSource().getDefaults().debugEnabled;
        timeoutSeconds = 3;
    }

    public static final class LoadTimeoutTask extends TimerTask {
        final AdLoader loader;
        public LoadTimeoutTask(AdLoader loader) {
            this.loader = loader;
        }

        @Override
        public final void run() {
            AdLog.info("gdt ad outtime..." + this.loader.timeoutSeconds);
            // With no callback to ask, the listener gets error code 11 right away.
            if (this.loader.callback == null) {
                if (this.loader.listener != null) {
                    this.loader.listener.onError(new AdError(11));
                }
                this.loader.listener = null;
                return;
            }
            // Starts as true, so if querying the callback throws, the task treats the result as
            // already sent and reports no failure.
            boolean isCallbackSent = true;
            try {
                isCallbackSent = this.loader.callback.isCallbackSent();
            } catch (Throwable ex) {
                AdLog.info("get callback error:" + Log.getStackTraceString(ex));
            }
            AdLog.info("gdt ad iscallback:" + isCallbackSent);
            if (isCallbackSent) {
                AdLog.info("not call ad fail callback...");
                return;
            }
            AdLog.info("call ad fail callback...");
            // Reached only when a callback exists and says nothing was sent yet, so the listener
            // gets code 10.
            if (this.loader.listener != null) {
                this.loader.listener.onError(new AdError(10));
            }
            this.loader.listener = null;
        }
    }
}
