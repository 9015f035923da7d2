package com.zenvovik.logic.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * The light behind a reward: its drawable turning round once every speed milliseconds while the
 * view is attached.
 */
public class LightView extends ImageView {

    private final ObjectAnimator rotation;

    public LightView(Context context, Drawable light, int speed) {
        super(context);
        setImageDrawable(light);
        setScaleType(ScaleType.CENTER_INSIDE);
        rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        rotation.setDuration(speed);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rotation.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        rotation.cancel();
        super.onDetachedFromWindow();
    }
}
