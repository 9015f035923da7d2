/*
 * Applies a set of WebView settings built from its flags; only zoomEnabled and hardwareAccelerated
 * are public and can be changed before applySettings. The Context is held weakly, and once it has
 * been collected, applySettings changes nothing.
 */
package com.bytedance.sdk.openadsdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * WebView配置参数设置
 *
 */
public final class WebSettingsConfigurer {

    private boolean javaScriptEnabled = true;
    public boolean zoomEnabled = true;
    private boolean wideViewPort = true;
    private boolean domStorageEnabled = true;
    private boolean fileAccessEnabled = true;
    private boolean loadImages = true;
    public boolean hardwareAccelerated = true;
    private WeakReference<Context> contextRef;

    public static WebSettingsConfigurer create(Context context) {
        return new WebSettingsConfigurer(context);
    }

    private WebSettingsConfigurer(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void applySettings(WebView webView) {
        WebSettings settings;

        if (webView == null) {
            return;
        }

        // Nothing is applied when the WebView returns no settings object.
        if (this.contextRef.get() != null && (settings = webView.getSettings()) != null) {
            try {
                settings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // With zoom on, built-in controls are enabled too. With zoom off, only zoom
                // support is turned off, and built-in controls are left as they were.
                if (this.zoomEnabled) {
                    settings.setSupportZoom(true);
                    settings.setBuiltInZoomControls(true);
                } else {
                    settings.setSupportZoom(false);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(this.wideViewPort);
            settings.setDomStorageEnabled(this.domStorageEnabled);
            settings.setAllowFileAccess(this.fileAccessEnabled);
            // Inverted because this setting blocks images: loadImages true means network images
            // are not blocked.
            settings.setBlockNetworkImage(!this.loadImages);

            try {
                // Hardware acceleration off gives a software layer from API 11. Acceleration on
                // gives a hardware layer only from API 16, so on API 11 to 15 with it on, the
                // layer type stays unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !this.hardwareAccelerated) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && this.hardwareAccelerated) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }
}
