/*
 * Sets up the game's BridgeWebView: it turns on JavaScript and DOM storage, registers a
 * GameJsInterface under the name GameJSInterface, and installs a BridgeWebViewClient. After each
 * page finishes loading, that client starts an ad load on the main thread. This hook reuses the
 * interface's mainHandler and advertisingChecked flag, so the one-time onShareRequest is shared
 * with GameJsInterface's ad methods.
 */
package com.pelvito.sdk.jsapi;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public final class GameWebViewConfigurator extends WebViewBridge {

    GameJsInterface jsInterface;

    public GameWebViewConfigurator(BridgeWebView activityHolder) {
        super(activityHolder);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public final void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        // The GameJsInterface constructor throws if SdkRegistry has no ClientListener, so
        // initWebView fails at this point in that case.
        jsInterface = new GameJsInterface(webView);
        // Page scripts reach the interface under this exact name.
        webView.addJavascriptInterface(jsInterface, "GameJSInterface");
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The super call comes first so that BridgeWebViewClient's own page-finished
                // handling still runs.
                super.onPageFinished(view, url);
                if (jsInterface != null) {
                    GameJsInterface iface = jsInterface;
                    // Posted so that the flag is touched only on the main thread, as
                    // GameJsInterface does.
                    iface.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!iface.advertisingChecked) {
                                iface.advertisingChecked = true;
                                iface.clientListener.onShareRequest("gamekey_lb_knife");
                            }
                            // Runs on every finished page load, with ad type "0" and no listener.
                            iface.clientListener.loadAd("0", "default", null);
                        }
                    });
                }
            }
        });
    }
}
