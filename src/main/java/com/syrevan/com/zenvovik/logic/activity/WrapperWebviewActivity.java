/*
 * Hosts a web page in a BaseWebView created at runtime, with a progress bar while a page loads and
 * a refresh panel when the network is down. handleIntent reads the URL and a from_page code; only
 * code 0 lets onCreate build the views, and codes 1 to 4 change what onNewIntent and back presses
 * do. PageWebViewClient keeps web links inside the view and hands other schemes to a matching
 * external app. It drives the progress bar, container visibility and error state through
 * onPageStarted and handlePageFinished, and reload loads the intent URL again.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.R;
import com.zenvovik.logic.widget.MareriaProgressBar;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.StatusBarUtil;
import com.cmcm.ad.ui.widget.RefreshNotifyView;
import com.cmcm.ad.webview.BaseWebView;

import java.net.URISyntaxException;

/**
 * common page
 */
public class WrapperWebviewActivity extends Activity {

	private long lastLoadTime;
	private LinearLayout refreshNotifyLayout;
	private RefreshNotifyView refreshNotifyView;
	private MareriaProgressBar progressBar;

	public BaseWebView webView;
	private LinearLayout container;
	/**
	 * Set only by the network check in handlePageFinished and cleared at the end of that method.
	 */
	private boolean hasError = false;
	private boolean pageLoaded = false;
	private int fromPage = 0;
	private String url = "";
	private ImageButton backButton;
	public Context context;
	TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_turntable);
		handleIntent(getIntent());
		// With a non-zero from_page at creation, only the layout is set. webView, container and
		// the other views stay null, so the null-guarded paths in setupWebView, onNewIntent and
		// onDestroy do nothing.
		if(fromPage != 0){
			return ;
		}
		backButton = (ImageButton) findViewById(R.id.btn_back_main);
		titleText = (TextView) findViewById(R.id.collection_title);
		refreshNotifyLayout = (LinearLayout) findViewById(R.id.news_refresh_notify);
		progressBar = (MareriaProgressBar) findViewById(R.id.news_refresh_progress);
		refreshNotifyView = (RefreshNotifyView) findViewById(R.id.refresh_notify_view);
		container = (LinearLayout) findViewById(R.id.container);

		// Built in code and added to container so onDestroy can detach it before destroying it.
		webView = new BaseWebView(context);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(webView);
		onWebViewCreated();

		StatusBarUtil.setColor(this, getResources().getColor(R.color.turntable));
		// Returning false leaves every key event unconsumed, so normal handling and onBackPressed
		// still apply.
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		refreshNotifyView.setRefreshBtnText(R.string.data_fail_btn_text);
		refreshNotifyView.showRefreshBtn();
		refreshNotifyView.setOnRefreshClick(new RefreshNotifyView.OnRefreshClickListener() {

			@Override
			public void onRefreshClick() {
				reload();
			}
		});
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);// 可以缩放
		webSettings.setBuiltInZoomControls(true);// 页面下方有缩放按钮
		webSettings.setUseWideViewPort(true);// 自适应
		webSettings.setLoadWithOverviewMode(true);// 自适应
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置布局算法
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存有效
		webSettings.setBlockNetworkImage(false);
		// The mixed-content setting exists from API 21. With ALWAYS_ALLOW, an https page may load
		// http resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
		setupWebView();
	}

	/**
	 * 解析意图
	 */
	private void handleIntent(Intent intent) {
		// A null intent keeps the current url and fromPage.
		if(intent == null){
			return ;
		}
		String url = intent.getStringExtra("finance_navigate_url");
		fromPage = intent.getIntExtra("from_page", 0);

		// An empty extra keeps the previous url, but fromPage is always overwritten and falls back
		// to 0.
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
		// Code 1 closes the screen. Code 2 is reset to 0 and loads url again.
		if(fromPage == 1){
			finish();
		}else if(fromPage == 2){
			fromPage = 0;
			if(webView != null)
			webView.loadUrl(url);
		}
		super.onNewIntent(intent);
	}

	private void setupWebView() {
		if (webView == null)
			return;
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new PageWebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Code 4 closes on back. Code 3 loads url once and resets to 0, so the next back uses web
		// history.
		if(fromPage == 4){
			finish();
			return ;
		}else if(fromPage == 3){
			fromPage = 0;
			if(webView != null)
			webView.loadUrl(url);
			return ;
		}
		// With a network, back steps through web history before leaving the screen. Offline, it
		// finishes even when history exists.
		if (NetworkUtil.isNetworkAvailable((this))) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops loading and clears state before detaching and destroying. The fields are then
		// nulled so later client callbacks hit their null guards.
		if (webView != null && container != null) {
			webView.stopLoading();
			webView.clearHistory();
			webView.clearCache(true);
			webView.removeAllViews();
			container.removeAllViews();
			webView.destroy();
			webView = null;
			container = null;
		}
	}

	protected final void handlePageFinished() {
		// Runs after every page finish. Being offline marks the load as failed and shows the
		// refresh panel with the network error text and image.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			hasError = true;
			setProgressVisible(false);
			setRefreshVisible(true);
			refreshNotifyView.setRefreshText(getString(R.string.cm_net_error_text));
			refreshNotifyView.setRefreshImage(R.drawable.cm_calendar_net_error_icon);
			refreshNotifyView.setRefreshBtnText(getString(R.string.data_fail_btn_text));
		}

		if (container == null)
			return;
		// The container is shown only when no error was flagged. The refresh panel is hidden again
		// only in onPageStarted, so after an offline finish it stays until the next load starts.
		if (hasError) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
		}
		hasError = false;
		setProgressVisible(false);
		pageLoaded = true;
	}

	/**
	 * Loads the url field, which is the URL from the last intent, not the page the user navigated
	 * to.
	 */
	public void reload(){
		setProgressVisible(true);
		setupWebView();
	}

	private void setProgressVisible(boolean isShow) {
		if (isShow) {
			progressBar.setVisibility(View.VISIBLE);
			if (progressBar.drawable != null && !progressBar.drawable.isRunning()) {
				progressBar.drawable.start();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			if (progressBar.drawable != null && progressBar.drawable.isRunning()) {
				progressBar.drawable.stop();
			}
		}
	}

	private void setRefreshVisible(boolean isShow) {
		if (isShow) {
			refreshNotifyLayout.setVisibility(View.VISIBLE);
		} else {
			refreshNotifyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 用Native给页面发送消息
	 */
	public void sendInfoToJs(View v) {
		webView.loadUrl("javascript:show()");
	}

	// Does nothing by default; called once the web view has been added to the layout
	public void onWebViewCreated() {}

	protected class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Returning true with no context or URL consumes the navigation and loads nothing.
			if (context == null || TextUtils.isEmpty(url)) {
				return true;
			}
			Intent intent = null;
			try {
				// Clearing component and selector and adding BROWSABLE limits the target to
				// browsable activities the URI resolves to. If parsing fails, intent stays null
				// and the URL is loaded in the view.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// 非网页链接交给能处理它的外部应用打开
			if (!(intent == null
					|| intent.getDataString() == null
					|| intent.getDataString().startsWith("mms://")
					|| intent.getDataString().startsWith("rtsp://")
					|| (Intent.ACTION_VIEW.equals(intent.getAction()) && (url
							.startsWith("file://") || url
							.startsWith("ftp://")))
					|| (Intent.ACTION_VIEW.equals(intent.getAction()) && (url
							.startsWith("http://") || url
							.startsWith("https://"))))) {
				// Starts an external app only if at least one activity matches. Otherwise the link
				// is dropped, since the method still returns true.
				if (getPackageManager().queryIntentActivities(
						intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
					context.startActivity(intent);
				}
			} else {
				// Web, file, ftp, mms and rtsp links, plus those with no data, load here. fromPage
				// is reset to 0 so back presses use normal history.
				webview.loadUrl(url);
				lastLoadTime = System.currentTimeMillis();
				fromPage = 0;
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			handlePageFinished();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// container is null after onDestroy, so late callbacks stop here.
			if (container == null)
				return;
			lastLoadTime = System.currentTimeMillis();
			container.setVisibility(View.GONE);
			setProgressVisible(true);
			setRefreshVisible(false);
		}

	}

}
