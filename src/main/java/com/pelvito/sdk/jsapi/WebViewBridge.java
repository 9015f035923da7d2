package com.pelvito.sdk.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * Base of the game page's bridges: holds the page's web view, passes the activity's lifecycle on
 * to it, and leaves the page setup (initWebView) to the subclass.
 */
public abstract class WebViewBridge {

    protected BridgeWebView webView;

    public WebViewBridge(BridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * Sets up the web view (settings, JS interfaces, handlers) before the first loadUrl.
     */
    public abstract void initWebView();

    public void loadUrl(String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Takes the web view out of its parent and frees it; the bridge is unusable afterwards.
     */
    public void onDestroy() {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        webView = null;
    }

    /**
     * The activity the web view lives in, or null once the bridge is destroyed.
     */
    public Activity getActivity() {
        if (webView == null) {
            return null;
        }
        Context context = webView.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
