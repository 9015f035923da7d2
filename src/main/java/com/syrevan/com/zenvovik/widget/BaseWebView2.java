package com.syrevan.com.zenvovik.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.ad.webview.BaseWebView;

/**
 * WebView of the coin pages with JavaScript on, reporting page events to one WebViewUiCallback.
 */
public class BaseWebView2 extends BaseWebView {

    /** Page events of a BaseWebView2. */
    public interface WebViewUiCallback {
        void onPageStarted();

        void onPageFinished(boolean canBack);

        void onReceivedTitle(String title);

        void onReceivedError();

        void onProgressChanged(int progress);

        void onCloseWindow();

        boolean shouldOverrideUrlLoading(String url);
    }

    private WebViewUiCallback uiCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView2(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (uiCallback != null) {
                    uiCallback.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (uiCallback != null) {
                    uiCallback.onPageFinished(view.canGoBack());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (uiCallback != null && request.isForMainFrame()) {
                    uiCallback.onReceivedError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return uiCallback != null && uiCallback.shouldOverrideUrlLoading(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (uiCallback != null) {
                    uiCallback.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (uiCallback != null) {
                    uiCallback.onReceivedTitle(title);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (uiCallback != null) {
                    uiCallback.onCloseWindow();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        });
    }

    public void setWebViewUiCallback(WebViewUiCallback callback) {
        uiCallback = callback;
    }

    public void loadWebUrl(String url) {
        loadUrl(url);
    }

    public void onResumeWebView() {
        onResume();
        resumeTimers();
    }

    public void onPauseWebView() {
        onPause();
        pauseTimers();
    }

    public void removeJsInterface(String name) {
        removeJavascriptInterface(name);
    }
}
