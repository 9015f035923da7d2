package com.cmcm.ad.ui.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that shows a GIF ad. An owner that animates it keeps its animation thread here;
 * stopping sets animating false and shouldClear true and posts cleanupRunnable, which clears the
 * image.
 */
public class GifImageView extends ImageView {
    public volatile boolean animating;
    public volatile boolean shouldClear;
    public Thread animationThread;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            if (shouldClear) {
                setImageDrawable(null);
            }
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animating = false;
        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
        handler.removeCallbacks(cleanupRunnable);
    }
}
