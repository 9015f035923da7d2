package com.melratec.game.main.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melratec.game.cn.R;

/**
 * Full-area state view of a list: a loading spinner while data comes, and a tappable error text
 * when it failed (setOnClickRetry).
 */
public class ErrorLayout extends FrameLayout {
    public TextView errorView;
    public LoadingView loadingView;

    /**
     * Spinner that shows itself while started.
     */
    public static class LoadingView extends ProgressBar {
        public LoadingView(Context context) {
            super(context);
        }

        public void start() {
            setVisibility(VISIBLE);
        }

        public void stop() {
            setVisibility(GONE);
        }
    }

    public ErrorLayout(Context context) {
        this(context, null);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        errorView = new TextView(context);
        errorView.setText(R.string.game_load_error_retry);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = new LoadingView(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnClickRetry(OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }
}
