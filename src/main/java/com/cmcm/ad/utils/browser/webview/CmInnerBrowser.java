/*
 * Shows a page inside the app: onCreate inflates a toolbar and a BaseWebView, enables JavaScript
 * and zoom, and loads the launching intent's "URL" extra. InnerWebViewClient reads the
 * package-visible button and webView fields to route links and repaint arrows, while a local
 * chrome client drives the window progress bar and title. The four toolbar buttons share onClick.
 * Cookie syncing and the WebView pause and resume with the activity, and the WebView is destroyed
 * in onDestroy.
 */
package com.cmcm.ad.utils.browser.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmcm.ad.R;
import com.cmcm.ad.webview.BaseWebView;
import com.cmcm.ad.webview.ReflectInvoker;
import com.cmcm.ad.widget.LayoutInflaterInstaller;

public class CmInnerBrowser extends Activity implements View.OnClickListener{
	private ImageView refreshButton;
	private ImageView closeButton;
	private LinearLayout panel;
	ImageView backButton;
	ImageView forwardButton;
	
	BaseWebView webView;
	
	public CmInnerBrowser() {
	}

	@SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else here changes the result, so the caller sees OK however the screen closes.
        setResult(Activity.RESULT_OK);
        // Window features must be requested before setContentView, so these two calls have to stay
        // ahead of inflation.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        setContentView(LayoutInflaterInstaller.install(this, getClass().getClassLoader())
                .inflate(R.layout.cm_inner_browser, null));
        panel = (LinearLayout) findViewById(R.id.panel_ll);
        backButton = (ImageView) findViewById(R.id.browser_back);
        forwardButton = (ImageView) findViewById(R.id.browser_forward);
        closeButton = (ImageView) findViewById(R.id.browser_close);
        refreshButton = (ImageView) findViewById(R.id.browser_refresh);
        
        panel.setBackgroundDrawable(getResources().getDrawable(R.drawable.browser_background));
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.browser_left_arrow));
        forwardButton.setImageDrawable(getResources().getDrawable(R.drawable.browser_right_arrow));
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.browser_close));
        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.browser_refresh));
        
        webView = (BaseWebView)findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        // Turns JavaScript back on after BaseWebView's own setup turned it off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        
        webView.loadUrl(getIntent().getStringExtra("URL"));
        webView.setWebViewClient(new InnerWebViewClient(this));
        // Replaces the auto-confirming chrome client that BaseWebView installs, so its dialog
        // handlers do not apply on this screen.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            	setTitle("Loading...");
                // WebView reports 0 to 100 while the window progress bar runs 0 to 10000, so 45
                // becomes 4500; at 100 the title changes from "Loading..." to the page URL.
                setProgress(progress * 100);
                if (progress == 100) {
                    setTitle(view.getUrl());
                }
            }
        });
        // Added only on API 17 and up, where page script can reach just the methods marked
        // @JavascriptInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JavascriptBridge(), "Wormhole");
        }
        
     // 添加点击事件
        initButton(backButton);
        initButton(forwardButton);
        initButton(refreshButton);
        initButton(closeButton);
        
        // The instance is created here so the getInstance calls in onResume and onPause find one.
        CookieSyncManager.createInstance(CmInnerBrowser.this);
        CookieSyncManager.getInstance().startSync();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public final class JavascriptBridge {
    	public JavascriptBridge() {
    	}
    	@JavascriptInterface
    	public final void onWormholeClick(final String descriptor) {
    	}
		
	}
    
    private void initButton(ImageView button) {
        if (button != null) {
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(this);
        }
    }
    
    /**
     * Matches the clicked view to a button by hash code, in the order back, forward, refresh,
     * close; back and forward do nothing at either end of history.
     */
    public void onClick(View v) {
    	int id = v.hashCode();
    	if (backButton.hashCode() == id) {
    		if (webView.canGoBack()) {
    			webView.goBack();
    		}
    	} else if (forwardButton.hashCode() == id) {
    		if (webView.canGoForward()) {
    			webView.goForward();
    		}
    	} else if (refreshButton.hashCode() == id) {
    		webView.reload();
    	} else if (closeButton.hashCode() == id) {
    		finish();
    	}     	 	
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        WebView view = webView;
        // Only a closing activity stops the current load and loads an empty URL; a page that is
        // merely backgrounded is left as is.
        if (isFinishing()) {
            view.stopLoading();
            view.loadUrl("");
        }
        // WebView.onPause is public from API 11; older releases reach it by reflection, and any
        // failure there is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.onPause();
        } else {
            try {
                ReflectInvoker.invoke(view, "onPause");
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        WebView view = webView;
        // Same split as onPause: a direct call from API 11, a reflective call with ignored
        // failures below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.onResume();
        } else {
            try {
                ReflectInvoker.invoke(view, "onResume");
            } catch (Exception e) {
            }
        } 
    }
    
    @Override
    public void finish() {
        // Emptying the decor view detaches the WebView and toolbar from the window before the
        // activity finishes.
        ViewGroup container = (ViewGroup) getWindow().getDecorView();
        container.removeAllViews();
        super.finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BaseWebView.destroy also removes the view from its parent; the field is nulled
        // afterward, so nothing may use webView after this point.
        webView.destroy();
        webView.removeJavascriptInterface("Wormhole");
        webView = null;
        
    }
}
