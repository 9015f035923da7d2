/*
 * Plays a full-screen reward effect as the coin total rises from oldCoin to newCoin. show() posts
 * a chain of stages to the content view, and each stage starts from the previous one's end
 * callback: the Lottie animation and the number count start together, then the total pulses, then
 * a "+N" label rises and fades, and one second later the dialog closes itself. dismiss stops
 * whichever stages exist so none keeps running after closing. The views come from setupContent and
 * must exist before the posted chain runs.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.syrevan.com.zenvovik.widget.BaseDialog;
import com.alterel.security.util.ScreenUtil;
import com.alterel.security.util.TextAnimator;

/**
 * 金币增加成功的特效对话框
 */
public final class CoinResultDialog extends BaseDialog {
    /**
     * Duration in ms of the rise-and-fade of the "+N" text. scaleDuration below is the length in
     * ms of each half of the total-count pulse, the growth and the shrink back.
     */
    long addCoinDuration = 1200;
    long scaleDuration = 500;
    Context context;
    View contentView;
    TextView totalCoinText;
    TextView addCoinText;
    /**
     * Created only when the pulse ends, so it is still null if the dialog closes earlier; dismiss
     * checks for that.
     */
    AnimatorSet addCoinAnimatorSet;
    /**
     * Created only when the number count completes, so it can be null at dismiss.
     */
    ScaleAnimation totalCoinScaleAnimation;
    private int oldCoin;
    private int newCoin;
    private LottieAnimationView lottieView;
    private ImageView closeIcon;

    /**
     * oldCoin and newCoin are read only in show; their difference is the label, e.g. 150 and 250
     * give "+100".
     */
    public CoinResultDialog(Context context, int oldCoin, int newCoin) {
        super(context);
        this.oldCoin = oldCoin;
        this.newCoin = newCoin;
        this.context = context;
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void show() {
        super.show();
        // Posting to the content view runs the chain on the view's message queue after
        // super.show() returns, rather than inside it.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                addCoinText.setText("+" + (newCoin - oldCoin));
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                lottieView.playAnimation();

                // The completion callback of the number count starts the pulse, so the pulse
                // begins only when the count reaches newCoin.
                TextAnimator.animateNumber(totalCoinText, String.valueOf(oldCoin), String.valueOf(newCoin), new Runnable() {
                    @Override
                    public void run() {
                        // The text scales from 1 to 1.2 around its centre, then REVERSE with one
                        // repeat brings it back to 1; each half takes scaleDuration, so the pulse
                        // lasts 1000 ms.
                        totalCoinScaleAnimation =
                                new ScaleAnimation(
                                        1f, 1.2f, 1f,
                                        1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
                        totalCoinScaleAnimation.setRepeatMode(Animation.REVERSE);
                        totalCoinScaleAnimation.setRepeatCount(1);
                        totalCoinScaleAnimation.setDuration(scaleDuration);
                        totalCoinScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The label moves from 30 to 80 px above its place while alpha
                                // goes 0, 1, 0, so it fades in and out over addCoinDuration.
                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(addCoinText, "translationY", -30, -80);
                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(addCoinText, "alpha", 0, 1, 0);

                                addCoinAnimatorSet = new AnimatorSet();

                                addCoinText.setVisibility(View.VISIBLE);
                                addCoinAnimatorSet.setDuration(addCoinDuration);
                                addCoinAnimatorSet.playTogether(animator1, animator2);
                                addCoinAnimatorSet.start();
                                // The listener is attached after start(), so the start callback
                                // has already passed; only onAnimationEnd is used.
                                addCoinAnimatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The finished state stays on screen for 1000 ms, and the
                                        // dialog is dismissed only if it is still showing, so a
                                        // user who closed it first does not trigger a second
                                        // dismiss.
                                        contentView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isShowing()) {
                                                    dismiss();
                                                }
                                            }
                                        }, 1000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                            }
                        });
                        totalCoinText.startAnimation(totalCoinScaleAnimation);
                    }
                });
            }
        });
    }

    @Override
    public void dismiss() {
        // Each stage object is null-checked because it is created only when its stage is reached
        // in show; TextAnimator.cancelAll is called last, before the dialog closes.
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
        if (totalCoinScaleAnimation != null) {
            totalCoinScaleAnimation.cancel();
        }
        if (addCoinAnimatorSet != null && addCoinAnimatorSet.isRunning()) {
            addCoinAnimatorSet.cancel();
        }

        TextAnimator.cancelAll();
        super.dismiss();
    }

    @Override
    public void setupContent() {
        contentView = LayoutInflater.from(getContext()).inflate(com.syrevan.com.zenvovik.R.layout.get_coin_result_dialog_layout, null);
        setContentView(contentView);
        lottieView = (LottieAnimationView) contentView.findViewById(com.syrevan.com.zenvovik.R.id.coin_lottie);
        // The Lottie view is made 1.2 times the screen width, e.g. 1296 px on a 1080 px screen, so
        // it is wider than the screen.
        int width = (int) (ScreenUtil.getScreenWidth() * 1.2);
        lottieView.getLayoutParams().width = width;
        totalCoinText = (TextView) contentView.findViewById(com.syrevan.com.zenvovik.R.id.tv_total_coin_count);
        addCoinText = (TextView) contentView.findViewById(com.syrevan.com.zenvovik.R.id.tv_add_coin_count);
        closeIcon = (ImageView) contentView.findViewById(com.syrevan.com.zenvovik.R.id.iv_close);
    }
}
