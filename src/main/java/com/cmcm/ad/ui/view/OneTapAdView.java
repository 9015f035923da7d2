/*
 * Shows a one-tap result ad with a curtain animation. initViews registers this view as the
 * CurtainView's reach listener, and when the curtain reports onReach the background image is
 * revealed in a circle while the app icon and download layout slide and fade in from opposite
 * sides. Binding and display status forward to AppAdView, and onReach works on the fields that
 * initViews sets.
 */
package com.cmcm.ad.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.view.base.AppAdView;
import com.cmcm.ad.ui.view.widget.CurtainView;

/**
 * 一键结果页广告样式，带幕布动画
 */
public final class OneTapAdView extends AppAdView implements CurtainView.ReachListener {
    private AsyncImageView adImage;
    private CurtainView curtainView;
    private View downloadLayout;

    public OneTapAdView(Context context) {
        super(context);
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_one_tap;
    }

    @Override
    public final void initViews(View contentView) {
        super.initViews(contentView);
        curtainView = (CurtainView) contentView.findViewById(R.id.acc_onetap_res_ad_curtain);
        downloadLayout = contentView.findViewById(R.id.acc_onetap_result_ad_dl_layout);
        adImage = (AsyncImageView) contentView.findViewById(R.id.app_bg);
        // Must follow the curtainView lookup above, because setCurtainReachListener does nothing
        // while curtainView is null, for example when the layout lacks that ID.
        setCurtainReachListener(this);
    }

    @Override
    public final void bindData(AdItem ad) {
        super.bindData(ad);
    }

    @Override
    public final void setDisplayStatus(final AdDisplayStatus displayStatus) {
        super.setDisplayStatus(displayStatus);
    }

    /**
     * Shifts a view by half of one padding and back while fading it in, both over 400 ms after a
     * 300 ms delay with acceleration. Null or GONE views are skipped.
     */
    private static void slideAndFade(View v, boolean left) {
        if (v == null || v.getVisibility() == GONE) {
            return;
        }
        v.clearAnimation();

        final float from = 0f;
        final float to = 0f;
        // For left, the view moves to minus half its left padding; otherwise it moves to plus half
        // its right padding. A left padding of 40 px gives 0 → -20 → 0.
        final int h = v.getPaddingLeft() / 2;
        final int w = v.getPaddingRight() / 2;

        final AccelerateInterpolator interpolator = new AccelerateInterpolator();


        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationX", from, left ? -h : w, to);
        anim.setInterpolator(interpolator);
        anim.setDuration(400L);
        anim.setStartDelay(300L);

        Animator animator;
        // imageAlpha fades only the drawable of an ImageView; other views animate their whole
        // alpha from 0 to 1.
        if (v instanceof ImageView) {// ImageView target
            animator = ObjectAnimator.ofInt(v, "imageAlpha", 0, 255);
        } else {// common View target.
            animator = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        }
        animator.setInterpolator(interpolator);
        animator.setDuration(400L);
        animator.setStartDelay(300L);

        anim.start();
        animator.start();
    }


    public final void setCurtainReachListener(CurtainView.ReachListener listener) {
        if (curtainView != null) {
            curtainView.setReachListener(listener);
        }
    }

    @Override
    public final void onReach() {
        View v = adImage;

        if (v != null && v.getVisibility() != GONE) {
            v.clearAnimation();

            // KITKAT_WATCH is API 20, so the reveal runs only from API 21, where
            // createCircularReveal exists. Earlier versions go straight to the slides.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {// Android 5.0+ support
                final float x = v.getWidth() / 2;
                final float y = v.getHeight();

                final float from = 0f;
                // The reveal grows from the bottom centre out to the diagonal length: a 300×400
                // view starts at (150, 400) and ends at radius 500, past its farthest corner.
                final float to = (float) Math.hypot(v.getWidth(), v.getHeight());

                Animator anim = ViewAnimationUtils.createCircularReveal(v, (int) x, (int) y, from, to);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setDuration(400L);
                anim.start();
            }
        }
        // The icon comes in from the left and the download layout from the right; appIconView is a
        // field of AppAdView.
        slideAndFade(appIconView, true);

        slideAndFade(downloadLayout, false);
    }
}
