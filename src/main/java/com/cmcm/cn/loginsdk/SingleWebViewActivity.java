/*
 * Shows a single page in a WebView. The URL and an optional title come from the intent extras
 * "url" and "agrement_title", and clicked links load in the same view. The layout's own back
 * button and the action bar home item both close the activity.
 */
package com.cmcm.cn.loginsdk;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alterel.security.BaseFragmentActivity;
import com.melratec.game.cn.R;

public class SingleWebViewActivity extends BaseFragmentActivity {

    WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_agreemnet_about_layout);

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        webView = (WebView) findViewById(R.id.wv);

        String url = getIntent().getStringExtra("url");
        // An absent or empty url extra falls back to a fixed default page.
        if (url == null || url.equals("")) {
            url = "http://baidu.com";
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every clicked link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            // The system action bar is hidden straight after being configured, so the layout's
            // back button and title view stand in for it.
            actionBar.hide();
        }
        this.findViewById(R.id.action_bar_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleWebViewActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        if(intent != null){
            String title = intent.getStringExtra("agrement_title");
            if(!TextUtils.isEmpty(title)){
                TextView tv = (TextView)this.findViewById(R.id.action_bar_title);
                tv.setText(title);
            }

        }
        webView.loadUrl(url);


    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final int[] getIds() {
        // getIds reports the layout's root view id to BaseFragmentActivity.
        return new int[]{R.id.policy_root_view};
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
