package com.melratec.game.main.page.webview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;

/**
 * In-app web screen: a title bar with a back icon above a WebView that loads the url of
 * {@link WebPage.Args} (a remote page or a file:///android_asset one).
 */
public class WebviewPage extends AbstractPage {
    private final Activity activity;
    private WebView webView;
    private TextView titleView;

    public WebviewPage(ViewGroup container, Activity activity) {
        super(container);
        this.activity = activity;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.webview_page_layout;
    }

    @Override
    public void attach(Screen screen) {
        super.attach(screen);
        View root = getView();
        titleView = (TextView) root.findViewById(R.id.titlebar_text);
        webView = (WebView) root.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        root.findViewById(R.id.title_bar_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().goBack();
            }
        });
        if (screen instanceof WebPage.Args) {
            WebPage.Args args = (WebPage.Args) screen;
            titleView.setText(args.title);
            webView.loadUrl(args.url);
        }
    }

    @Override
    public boolean isBackIntercepted() {
        // Back walks the page's own history first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
