/*
 * Routes links out of the in-app browser and keeps its arrow icons in step with history. Every
 * non-empty URL goes through handleIntentUrl, which parses it as an intent, restricts it to
 * browsable targets, and then keeps it in the WebView, drops it, or starts another app. Page start
 * and finish callbacks repaint the back and forward buttons of CmInnerBrowser.
 */
package com.cmcm.ad.utils.browser.webview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.ad.R;

import java.net.URISyntaxException;

/**
 * 内页浏览
 */
public final class InnerWebViewClient extends WebViewClient {

	public static boolean overrideEnabled = true;
	public static boolean errorState;
	
	/**
	 * Wall-clock time in milliseconds of the latest onPageStarted call.
	 */
	private long pageStartTime;
    private boolean loadFailed = overrideEnabled;
    private CmInnerBrowser browser;
	
	public InnerWebViewClient(CmInnerBrowser browser) {
		this.browser = browser;
	}
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself, which is what happens for an empty
        // URL.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // scheme://host/path routed by app
        if (!TextUtils.isEmpty(url)) {
            return handleIntentUrl(url);
        }
        browser.webView.loadUrl(url);
        return true;
    }
    
    private boolean handleIntentUrl(String url) {
        Intent intent = null;
        try {
            // A URL that does not parse as an intent URI is left for the WebView to load.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return false;
        }

        // 防止intent非法跳转
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Together with the BROWSABLE category added above, clearing component and selector means
        // the intent resolves only through filter matching to activities that accept browsable
        // links.
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        
        String dataString = intent.getDataString();
        // mms and tbopen data stay in the WebView; rtsp returns true, so the WebView drops it and
        // no activity is started.
        if (dataString != null && dataString.startsWith("mms://")) {
            return false;
        }
        if (dataString != null && dataString.startsWith("tbopen://")) {
            return false;
        }
        if (dataString != null && dataString.startsWith("rtsp://")) {
            return true;
        }
        // VIEW intents for file, ftp, http and https URLs load in place, so an ordinary https
        // link, which parses to ACTION_VIEW, returns false here.
        if(Intent.ACTION_VIEW.equals(intent.getAction()) && (url.startsWith("file://") || url.startsWith("ftp://"))) {
        	return false;
        }
        if(Intent.ACTION_VIEW.equals(intent.getAction()) && (url.startsWith("http://") || url.startsWith("https://"))) {
        	return false;
        }
        try {
            // Request code -1 asks for no result; false comes back when this activity would itself
            // be the match or the launch throws, and the WebView then loads the URL.
            if (browser.startActivityIfNeeded(intent, -1)) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    @TargetApi(11)
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageStartTime = System.currentTimeMillis();
        super.onPageStarted(view, url, favicon);
        // While a page loads, the forward arrow shows its disabled icon.
        browser.forwardButton.setImageDrawable(browser.getResources().getDrawable(R.drawable.browser_unright_arrow));  
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // After loading, each arrow shows its enabled icon only if history allows that direction.
        browser.backButton.setImageDrawable(view.canGoBack() ? browser.getResources().getDrawable(R.drawable.browser_left_arrow) : browser.getResources().getDrawable(R.drawable.browser_unleft_arrow));
        browser.forwardButton.setImageDrawable(view.canGoForward()? browser.getResources().getDrawable(R.drawable.browser_right_arrow) : browser.getResources().getDrawable(R.drawable.browser_unright_arrow));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        loadFailed = errorState;
    }
}
