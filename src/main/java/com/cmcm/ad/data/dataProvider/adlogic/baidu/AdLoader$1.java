package com.cmcm.ad.data.dataProvider.adlogic.baidu;

import android.util.Log;

import com.adsdk.callback.AdError;

import java.util.TimerTask;

/**
 * Fires on load timeout and reports error 10 or 11 unless a result was already delivered.
 */
public final class AdLoader$1 extends TimerTask {
    final AdLoader loader;
    public AdLoader$1(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        AdLog.info("gdt ad outtime..." + this.loader.timeoutSeconds);
        if (this.loader.callback == null) {
            if (this.loader.listener != null) {
                this.loader.listener.onError(new AdError(11));
            }
            this.loader.listener = null;
            return;
        }
        // Defaults to true, so if the callback check throws, no failure is reported.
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
        if (this.loader.listener != null) {
            this.loader.listener.onError(new AdError(10));
        }
        // Cleared so this listener is not told again.
        this.loader.listener = null;
    }
}
