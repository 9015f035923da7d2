/*
 * A layout that switches from a retry prompt to a spinning loading icon when tapped. The two child
 * views are found by id after inflation. Tapping anywhere on the layout hides the retry view,
 * starts the spin, disables further taps and then forwards the click to the retry listener.
 */
package com.syrevan.com.zenvovik.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.syrevan.com.zenvovik.R;

public class LoadingRetryView extends ConstraintLayout{
    View loadingView;
    View retryView;
    /**
     * Optional; when it is null, taps still switch to the loading state but nothing is notified.
     */
    View.OnClickListener retryClickListener;


    public LoadingRetryView(Context context) {
        super(context);
    }

    public LoadingRetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingRetryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRetryClickListener(View.OnClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist among the inflated children; otherwise the click handler and
        // onDetachedFromWindow dereference null.
        loadingView = findViewById(R.id.iv_loading_earn_coin);
        retryView = findViewById(R.id.tv_retry_earn_coin);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoadingRetryView.this.setVisibility(View.VISIBLE);
                // Turning clickable off stops further taps from reaching this handler until
                // something makes the view clickable again.
                LoadingRetryView.this.setClickable(false);
                // Clearing first makes the spin restart from 0 degrees instead of continuing an
                // earlier animation.
                loadingView.clearAnimation();
                loadingView.startAnimation(getProgressAnimation());
                retryView.setVisibility(GONE);
                // Called after the UI has switched, so the listener sees the loading state already
                // in place.
                if (retryClickListener != null) retryClickListener.onClick(v);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless rotation once the view leaves the window.
        loadingView.clearAnimation();
    }

    /**
     * Returns a new instance on each call that turns about the view's center once per second at
     * constant speed.
     */
    public static RotateAnimation getProgressAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        return animation;
    }
}
