package com.syrevan.com.zenvovik.logic.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrevan.com.zenvovik.R;

import java.net.URISyntaxException;

/**
 * h5 ac
 */
public class H5Activity extends Activity {


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h5_layout);


        WebView webView = (WebView) findViewById(R.id.webview_h5);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);


        Intent intent = getIntent();
        if (intent != null) {
            String h5_url = intent.getStringExtra("h5_url");
            // A missing or empty url loads nothing, leaving the WebView blank.
            if (!TextUtils.isEmpty(h5_url)) {
                webView.loadUrl(h5_url);
            }
        }

        // The client handles navigations started by the page; direct loadUrl calls do not pass
        // through shouldOverrideUrlLoading.
        webView.setWebViewClient(new IntentUrlWebViewClient());
    }


    private final class IntentUrlWebViewClient extends WebViewClient {


        /**
         * Returns true for every url, so the WebView never navigates on its own; even plain links
         * are loaded through view.loadUrl.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent;
            Context context;

            if (url.startsWith("intent://")) {
                context = view.getContext();
                intent = null;
                try {
                    // On a parse error the intent stays null and control falls to the plain
                    // ACTION_VIEW branch.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    Log.e(getClass().getSimpleName(), "Can't resolve intent://", ex);
                }
                if (intent != null) {
                    view.stopLoading();
                    // only let web content reach browsable activities
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector means the intent resolves only by its
                    // action, data and categories, not by a class named in the url.
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    PackageManager packageManager = context.getPackageManager();
                    // MATCH_DEFAULT_ONLY limits resolution to activities that accept the default
                    // category; null sends control to the fallback.
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        context.startActivity(intent);
                    } else {
                        // The fallback url, when the parsed intent carries one, is loaded inside
                        // this WebView instead of launching anything.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            view.loadUrl(fallbackUrl);
                        } else {
                            try {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                                context.startActivity(marketIntent);
                            } catch (ActivityNotFoundException ex) {
                                Log.e(getClass().getSimpleName(), "No activity for intent://", ex);
                            }
                        }
                    }
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    context.startActivity(marketIntent);
                }
            } else if (url.startsWith("market://")) {
                context = view.getContext();
                intent = null;
                try {
                    // A market url is parsed and sanitized the same way; if an activity resolves,
                    // it starts and the method returns early.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    Log.e(getClass().getSimpleName(), "Can't resolve intent://", ex);
                }
                if (intent != null) {
                    view.stopLoading();
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    PackageManager packageManager = context.getPackageManager();
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        context.startActivity(intent);
                        return true;
                    }
                }

                // Reached when parsing failed or nothing resolved: the raw url is offered to any
                // ACTION_VIEW handler, and a missing handler is only logged.
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    context.startActivity(marketIntent);
                } catch (ActivityNotFoundException ex) {
                    Log.e(getClass().getSimpleName(), "No activity for market://", ex);
                }

            } else {
                // Any other scheme, including http and https, stays in this WebView.
                view.loadUrl(url);
            }
            return true;
        }

    }//end inner class


}//end class
