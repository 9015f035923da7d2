/*
 * Exposes three methods to page JavaScript, and each one hands its work to the main thread through
 * mainHandler. The two ad methods share the advertisingChecked flag, so whichever task runs first
 * on the main thread makes the single onShareRequest call; GameWebViewConfigurator's page-finished
 * hook reads and sets the same flag. hasAdvertisement blocks its caller until the main-thread
 * check has written adReady, then returns that value. showAdvertisement returns at once and later
 * reports its outcome by calling the page's onAdvertisingResult. onGameEnd forwards the score to
 * ClientCallbacks.
 */
package com.pelvito.sdk.jsapi;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import com.pelvito.sdk.h5platform.client.ClientCallbacks;
import com.pelvito.sdk.h5platform.client.ClientListener;
import com.pelvito.sdk.h5platform.client.SdkRegistry;

public final class GameJsInterface {

    /**
     * The WebView is held weakly; each delivery of an ad result checks get() for null and drops
     * the result once the view is gone.
     */
    WeakReference<WebView> webViewRef;
    ClientCallbacks sdkListener;
    ClientListener clientListener;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only read and written inside tasks that run on the main looper, so it needs no volatile.
     */
    boolean advertisingChecked = false;
    /**
     * Written on the main thread and read on the caller's thread after check.get() returns, so it
     * is volatile.
     */
    volatile boolean adReady = false;

    public GameJsInterface(BridgeWebView webView) {
        this.webViewRef = new WeakReference<>(webView);
        // May be null; onGameEnd checks it before use.
        this.sdkListener = SdkRegistry.getInstance().clientCallbacks;
        this.clientListener = SdkRegistry.getInstance().clientListener;
        // The ad methods call clientListener without a null check, so a missing listener is
        // rejected here.
        if (clientListener == null) {
            throw new RuntimeException("ClientListener don't allowed null.");
        }
    }

    /**
     * Called on the bridge thread: the check runs on the main thread, and the answer waits for it.
     */
    @JavascriptInterface
    public boolean hasAdvertisement(final int type) {
        // A FutureTask with a null result is used only so that get() can wait for the run and
        // rethrow any exception it threw.
        FutureTask<Void> check = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                if (!advertisingChecked) {
                    advertisingChecked = true;
                    clientListener.onShareRequest("gamekey_lb_knife");
                }
                // type 0 maps to "2" and type 1 to "1"; any other type leaves null, and that null
                // is passed to hasAd as is.
                String parsedType = null;
                if (type == 0) parsedType = "2";
                else if (type == 1) parsedType = "1";
                adReady = clientListener.hasAd(parsedType, "default");
            }
        }, null);
        // This must not be called on the main thread, because the caller waits in get() until the
        // main looper runs this task.
        mainHandler.post(check);
        try {
            check.get();
            return adReady;
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // An interrupted wait or a check that threw reports no ad.
            return false;
        }
    }

    @JavascriptInterface
    public void showAdvertisement(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!advertisingChecked) {
                    advertisingChecked = true;
                    clientListener.onShareRequest("gamekey_lb_knife");
                }
                // Unlike hasAdvertisement, an unknown type falls back to "0" here rather than
                // null.
                String parsedType = "0";
                if (type == 0) parsedType = "2";
                else if (type == 1) parsedType = "1";
                clientListener.showAd(parsedType, "default", new GameLifecycleListener() {
                    private boolean showing = false;
                    @Override
                    public void onStart() {
                        showing = true;
                    }
                    @Override
                    public void onPause() {
                        showing = false;
                    }
                    // The result is 1 only if onStart came with no onPause after it. For example,
                    // start then resume gives 1, and start, pause, resume gives 0.
                    @Override
                    public void onResume() {
                        if (showing) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (webViewRef.get() != null) {
                                        // Calls the page's global onAdvertisingResult function
                                        // with the numeric result.
                                        webViewRef.get().loadUrl(
                                                "javascript:onAdvertisingResult(" + 1 + ")");
                                    }
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (webViewRef.get() != null) {
                                        webViewRef.get().loadUrl(
                                                "javascript:onAdvertisingResult(" + 0 + ")");
                                    }
                                }
                            });
                        }
                    }
                    // onStop sends nothing to the page; only onResume reports a result.
                    @Override
                    public void onStop() {
                        // no-op in this context
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void onGameEnd(final int score) {
        // The call passes 1, the score, 0 and false in the argument order that
        // JsBridgeHandler.saveLevelProgress uses for mode, score, level and is_pass.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sdkListener != null) {
                    sdkListener.applyViewport(1, score, 0, false);
                }
            }
        });
    }
}
