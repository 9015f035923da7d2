/*
 * HTML5 template. bind treats the ad item's path as a zip, finds or extracts its index HTML into a
 * folder beside it, and reports ready with that path, or code 10002. onBindData configures the
 * WebView, exposes a JsBridge to scripts as "client", loads the local file, and reveals the view
 * only after the first page finishes. Bridge calls from the page report clicks and events to the
 * operator listener. onDestroy clears, detaches and destroys the WebView and drops the reference.
 */
package com.cmcm.ad.ui.endcard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.ad.data.dataProvider.adlogic.device.FileNameUtil;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.util.HtmlPathUtils;
import com.cmcm.ad.ui.util.ZipUtils;
import com.cmcm.ad.ui.view.callback.AdViewListener;

import java.io.File;

/**
 * @Description: HTML5模板
 */
public final class WebTemplate extends AdTemplate {

    public WebView webView;

    /**
     * Makes sure only the first onPageFinished reveals the view; later finishes leave visibility
     * alone.
     */
    boolean pageLoaded;

    /**
     * Absolute path of the index HTML set by bind; when it is empty, onBindData configures the
     * view but loads nothing.
     */
    private String localUrl;

    @Override
    public final void onBindData(final AdItem data) {
        super.onBindData(data);
        // A missing WebView reports 10004 here, separate from the errors raised in bind.
        if (this.webView == null) {
            notifyError(10004);
            return;
        }
        WebView webview = this.webView;
        // Kept invisible until the page finishes, so partial rendering is not shown.
        webview.setVisibility(View.INVISIBLE);
        WebSettings settings = webview.getSettings();
        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        settings.setJavaScriptEnabled(true);
        //设置编码格式
        settings.setDefaultTextEncodingName("UTF-8");
        // 使用宽视口
        settings.setUseWideViewPort(true);
        // 缩小内容以适应屏幕
        settings.setLoadWithOverviewMode(true);
        // 启用或禁用DOM存储
        settings.setDomStorageEnabled(true);
        // 是否使用其内置的缩放机制
        settings.setBuiltInZoomControls(false);
        // 启用或禁用应用缓存APP Cache
        settings.setAppCacheEnabled(true);
        // 启用或禁用数据库
        settings.setDatabaseEnabled(true);
        // 启用或禁用在WebView内访问文件数据
        settings.setAllowFileAccess(true);
        // 加载模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 绑定js桥接对象
        JsBridge jsBridge = new JsBridge(data);
        // Pages reach the bridge methods through the JavaScript object named client; only methods
        // marked @JavascriptInterface are exposed.
        webview.addJavascriptInterface(jsBridge, "client");
        // 设置wbClient
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageLoaded) {
                    pageLoaded = true;
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        // 加载html资源
        if (!TextUtils.isEmpty(this.localUrl)) {
            // The local path gets the file scheme, which depends on the file access enabled above.
            webview.loadUrl("file://" + this.localUrl);
        }
    }

    @Override
    public final void bind(final AdItem data, AdViewListener viewListener) {
        super.bind(data, viewListener);
        if (data == null) {
            notifyError(10000);
            return;
        }
        final String url = data.getAdvertiser();
        if (TextUtils.isEmpty(url)) {
            notifyError(10002);
            return;
        }
        File zip = new File(url);
        File parentFile = zip.getParentFile();
        // The zip's parent folder must exist, because the extraction folder is created inside it.
        if (parentFile == null || !parentFile.exists()) {
            notifyError(10002);
            return;
        }
        // 从路径中获取文件名
        String dirName = FileNameUtil.getFileName(url);

        // The extraction folder sits next to the zip and is named by what getFileName returns for
        // the path.
        String fileDir = parentFile.getAbsolutePath() + "/" + dirName;
        String localFile = HtmlPathUtils.getIndexHtmlPath(fileDir);
        // An index found from an earlier extraction is reused; an unzip failure is only logged,
        // and the second lookup decides whether 10002 is reported.
        if (TextUtils.isEmpty(localFile)) {
            // 解压zip
            try {
                ZipUtils.unzip(url, fileDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            localFile = HtmlPathUtils.getIndexHtmlPath(fileDir);
        }
        if (TextUtils.isEmpty(localFile)) {
            notifyError(10002);
            return;
        }
        this.localUrl = localFile;
        notifyReady();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            WebView mWebView = this.webView;
            mWebView.clearCache(true);
            mWebView.clearFormData();
            mWebView.clearHistory();
            // The view is removed from its parent before destroy, as WebView requires it to be out
            // of the view hierarchy when destroyed.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            // With the reference dropped, a later onBindData reports 10004.
            this.webView = null;
        }
    }

    /**
     * Holds the item passed to onBindData; WebView calls bridge methods off the UI thread, and
     * dispatchEvent posts each event back to the main looper.
     */
    final class JsBridge {

        private AdItem adData;

        public JsBridge(AdItem adData) {
            this.adData = adData;
        }

        @JavascriptInterface
        public final void adClick() {
            // A click is recorded on the item first, then event 0 is dispatched.
            if (adData != null) {
                adData.click();
            }
            dispatchEvent(0);
        }

        @JavascriptInterface
        public final void jumpHomePage() {
            // Forwards event 5, the same code video completion uses.
            dispatchEvent(5);
        }

        @JavascriptInterface
        public final void stopEnterHome() {
            // Forwards event 4 to the operator listener.
            dispatchEvent(4);
        }

        @JavascriptInterface
        public final void report(String eventName, String eventValues) {
        }
    }
}
