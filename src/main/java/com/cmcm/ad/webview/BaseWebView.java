/*
 * Builds a WebView with locked-down defaults that callers may then loosen: plugins off on old
 * releases, no file or content access, no saved passwords, JavaScript off, and remote debugging
 * only in debuggable builds. A chrome client answers every alert, confirm, prompt and
 * before-unload dialog without showing one; setting another chrome client replaces it. destroy
 * marks the view destroyed and detaches it from its parent before the WebView teardown.
 */
package com.cmcm.ad.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    protected boolean destroyed;

    public BaseWebView(final Context context) {
        // Each constructor hands WebView the application context rather than the one passed in,
        // then applies initSettings.
        super(context.getApplicationContext());
        initSettings();
    }

    public BaseWebView(final Context context, final AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        initSettings();
    }

    public BaseWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setPluginState(WebSettings.PluginState.OFF);
        }
        
        // Calling confirm and returning true marks each dialog as handled with no UI, so alerts
        // close at once, confirms read as accepted and before-unload lets navigation go ahead.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue,
                    final JsPromptResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
                result.confirm();
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This switch is static and affects every WebView in the process; it is on only when
            // the app's manifest flags it debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(false);

    }

    
    @Override
    public void destroy() {
        // The flag is set before teardown so subclasses can check it, and the view leaves its
        // parent before WebView.destroy runs.
        destroyed = true;
        if (this != null && this.getParent() != null
                && this.getParent() instanceof ViewGroup) {
			((ViewGroup) this.getParent()).removeView(this);
		}
        super.destroy();
    }

}
