/*
 * Shows one ball slot: a BallView under two Lottie overlays from the ball layout, a looping
 * highlight and a one-shot join animation. playAnimation picks one of three states: play the join
 * and then light the ball, light it at once, or leave it unlit. When the join ends, the listener
 * added in the constructor lights the ball and hides the join overlay. The per-call listener kept
 * in listener starts the highlight, and it is the only one that is removed and replaced.
 */
package com.melratec.game.cash.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.melratec.game.cn.R;

public class BallContainer extends RelativeLayout {
    private View rootView;
    /**
     * End listener added by the most recent join call. It is removed before each new join and in
     * the lit-without-join case, so an earlier join cannot start the highlight later.
     */
    private Animator.AnimatorListener listener;
    private LottieAnimationView highLightAnim;
    BallView ballView;
    private LottieAnimationView ballJoinAnim;

    public BallContainer(Context context) {
        this(context, null);
    }

    public BallContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ball_view, this);
        highLightAnim = (LottieAnimationView) rootView.findViewById(R.id.high_light_lottie_anim);
        highLightAnim.loop(true);
        ballJoinAnim = (LottieAnimationView) rootView.findViewById(R.id.ball_join_lottie_anim);
        ballJoinAnim.loop(false);

        ballView = (BallView) rootView.findViewById(R.id.ball_iv);
        // Permanent end listener for the join overlay, never removed, so every finished join
        // leaves the ball lit and the overlay hidden.
        ballJoinAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                ballView.setImageResource(true);
                ballJoinAnim.setVisibility(View.GONE);
            }
        });
    }

    public final void playAnimation(boolean checked, boolean ballJoin) {
        if (checked && ballJoin) { // 增加了一颗球
            ballJoinAnim.setVisibility(View.VISIBLE);
            ballJoinAnim.removeAnimatorListener(listener); // 清空上次的
            listener = new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animator) {
                    ballView.setImageResource(true);
                    highLightAnim.setVisibility(View.VISIBLE);
                    highLightAnim.playAnimation();
                }
            };
            ballJoinAnim.addAnimatorListener(listener);
            // Cancelling first means the one-shot join is played from a stopped state even if an
            // earlier join is still running.
            ballJoinAnim.cancelAnimation();
            ballJoinAnim.playAnimation();
        } else if (checked) {
            ballJoinAnim.setVisibility(View.GONE);
            ballJoinAnim.removeAnimatorListener(listener);
            ballJoinAnim.cancelAnimation();
            ballView.setImageResource(true);
            highLightAnim.setVisibility(View.VISIBLE);
            highLightAnim.playAnimation();
        } else {
            ballJoinAnim.setVisibility(View.GONE);
            ballJoinAnim.cancelAnimation();
            highLightAnim.setVisibility(View.GONE);
            highLightAnim.cancelAnimation();
            ballView.setImageResource(false);
        }
    }
}
