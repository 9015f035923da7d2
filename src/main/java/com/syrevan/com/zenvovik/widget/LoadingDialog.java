/*
 * A dialog of fixed 150dp by 150dp that spins an image one full turn per second without end. The
 * animator is started in setupContent, which BaseDialog calls from its constructor, and it is
 * cancelled when the window detaches.
 */
package com.syrevan.com.zenvovik.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.syrevan.com.zenvovik.R;
import com.alterel.security.util.ScreenUtil;

public final class LoadingDialog extends BaseDialog {

    /**
     * These fields have no initializers, so the values set in setupContent during the superclass
     * constructor survive.
     */
    ImageView loadingImage;
    ObjectAnimator rotateAnimator;

    @Override
    public final void setupContent() {
        setContentView(R.layout.layout_new_user_loading);
        loadingImage = (ImageView) findViewById(R.id.image_loading);
        // When called from the constructor the animator is still null; the guard only matters on a
        // repeat call.
        if(rotateAnimator != null){
            rotateAnimator.cancel();
        }
        final PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("rotation", 0.0F,
                360.0F);
        rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(loadingImage, holder);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    @Override
    public final int getDialogWidth() {
        // Both sizes override the base, replacing its screen-capped width with a fixed square.
        return ScreenUtil.dpToPx(150.0F);
    }

    @Override
    public final int getDialogHeight() {
        return ScreenUtil.dpToPx(150.0F);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(rotateAnimator != null){
            rotateAnimator.cancel();
        }
    }

    protected LoadingDialog() {
        super(null);
    }

    public LoadingDialog(Context context) {
        super(context);
    }

}
