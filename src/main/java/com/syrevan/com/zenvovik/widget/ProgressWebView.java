/*
 * A BaseWebView2 that overlays a 3dp horizontal progress bar along its top edge. Every UI callback
 * set by callers is wrapped in CallbackDelegate. The delegate forwards each event to the caller's
 * callback first and then updates the bar: shown on page start, hidden on finish, on error or at
 * 100. Detaching sets the callback to null, so later events update neither the caller nor the bar.
 * Several overrides only forward to super.
 */
package com.syrevan.com.zenvovik.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.alterel.security.util.ScreenUtil;

public final class ProgressWebView extends BaseWebView2 {

    /**
     * Created once in setupProgressBar and reused each time it is re-added.
     */
    ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        setupProgressBar();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int ow, int oh){
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public final WebSettings getSettings(){
        return super.getSettings();
    }

    @Override
    public final void onResumeWebView() {
        super.onResumeWebView();
    }

    @Override
    public final void onPauseWebView () {
        super.onPauseWebView();
    }

    @Override
    public final void loadWebUrl(String url) {
        super.loadWebUrl(url);
    }

    private void setupProgressBar() {
        if (progressBar == null)
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Removing the bar from its current parent first is required, since adding a view that
        // already has a parent throws IllegalStateException.
        if (progressBar.getParent() instanceof ViewGroup)
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
        // AbsoluteLayout parameters with x and y at 0 pin the bar to the top-left, at full width
        // and 3dp tall.
        AbsoluteLayout.LayoutParams lp =
                new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dpToPx(3.0F),
                        0, 0);
        super.addView(progressBar, lp);
    }

    @Override
    public final void setWebViewUiCallback(BaseWebView2.WebViewUiCallback webViewUiCallback) {
        // A null callback is still wrapped, so the bar keeps updating even with no caller
        // callback.
        super.setWebViewUiCallback(new CallbackDelegate(webViewUiCallback));
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null is passed unwrapped, so after detach no CallbackDelegate exists to drive the bar.
        super.setWebViewUiCallback(null);
    }

    private final class CallbackDelegate implements BaseWebView2.WebViewUiCallback {
        WebViewUiCallback delegate;

        CallbackDelegate(WebViewUiCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onPageStarted() {
            if (delegate != null)
                delegate.onPageStarted();
            if (progressBar != null && progressBar.getVisibility() != VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onPageFinished(boolean canBack) {
            if (delegate != null)
                delegate.onPageFinished(canBack);
            if (progressBar != null && progressBar.getVisibility() == VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public final void onReceivedTitle(String title) {
            if (delegate != null)
                delegate.onReceivedTitle(title);
            // setupProgressBar resets progress to 0, so the value is saved and restored; for
            // example, 40 becomes 0 and then 40 again.
            int progress = progressBar != null ? progressBar.getProgress() : 0;
            setupProgressBar();
            progressBar.setProgress(progress);
        }

        @Override
        public final void onReceivedError() {
            if (delegate != null)
                delegate.onReceivedError();
            if (progressBar != null && progressBar.getVisibility() == VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public final void onProgressChanged(int progress) {
            if (delegate != null)
                delegate.onProgressChanged(progress);
            if(progressBar != null) {
                progressBar.setProgress(progress);
                // Reaching 100 hides the bar even if onPageFinished never arrives.
                if (progress == 100) {
                    if (progressBar != null && progressBar.getVisibility() == VISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        public final void onCloseWindow() {
            if (delegate != null)
                delegate.onCloseWindow();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(String string) {
            // Returns false whenever no caller callback is set.
            return delegate != null && delegate.shouldOverrideUrlLoading(string);
        }
    }
}
