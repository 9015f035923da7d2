/*
 * Plays a Lottie treasure-box animation in a container for three seconds, then lets it finish and
 * hide, optionally with a guide popup pointing at it. Two update listeners take turns on the same
 * animation view. guideListener loops the middle of the animation; after the delay,
 * dismissListener plays the tail and hides the view. The container is clickable only from show()
 * until that switch.
 */
package com.melratec.game.cash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.melratec.game.cn.R;
import com.drarivik.log.AppLog;

public final class TreasureFloatController {

    /**
     * Whenever progress passes guideThreshold it jumps back to progressStart, so the animation
     * cycles between 0.4 and 0.83 for as long as this listener is attached.
     */
    ValueAnimator.AnimatorUpdateListener guideListener;
    /**
     * Detaches itself once progress passes dismissThreshold, leaving the view paused and invisible
     * but still taking up layout space.
     */
    ValueAnimator.AnimatorUpdateListener dismissListener;
    private final String tag = "TreasureFloatCtrl";
    // 播放超过该进度后回到 progressStart 继续播放
    private final float guideThreshold = 0.83F;
    // 播放超过该进度后停止并隐藏
    private final float dismissThreshold = 0.99F;
    // progressStart：播放超过 guideThreshold 时将进度重置为 progressStart，并且从这个进度恢复动画
    private final float progressStart = 0.4F;
    LottieAnimationView animationView;
    PopupWindow popup;
    Context context;
    ViewGroup container;

    public TreasureFloatController(Context context, LottieAnimationView animView, ViewGroup container) {
        this.context = context;
        this.animationView = animView;
        this.container = container;

        // Starts non-clickable; only show() enables clicks.
        this.container.setClickable(false);

        guideListener = new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                if (((Float) animation.getAnimatedValue()).floatValue() > guideThreshold) {
                    animationView.pauseAnimation();
                    animationView.setProgress(progressStart);
                    animationView.resumeAnimation();
                }
            }
        };

        dismissListener = new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                if (((Float) animation.getAnimatedValue()).floatValue() > dismissThreshold) {
                    animationView.pauseAnimation();
                    animationView.removeUpdateListener(dismissListener);
                    animationView.setVisibility(View.INVISIBLE);
                    AppLog.logToFile(tag, "dismissTreasureView done");
                }
            }
        };
    }

    public final void show(boolean showGuide) {
        AppLog.logToFile(tag, "showTreasureAnimView, guide=" + showGuide);

        this.container.setClickable(true);

        this.animationView.setVisibility(View.VISIBLE);
        this.animationView.pauseAnimation();
        this.animationView.setProgress(0.0F);
        // Removing before adding keeps a repeated show() from attaching the loop listener twice.
        this.animationView.removeUpdateListener(this.guideListener);
        this.animationView.addAnimatorUpdateListener(this.guideListener);
        this.animationView.resumeAnimation();

        if (showGuide) {
            final LottieAnimationView animationView = this.animationView;
            // Posted to the view's message queue, so the popup is built after the current UI work
            // rather than inside show().
            animationView.post(new Runnable() {
                public final void run() {
                    View inflate = LayoutInflater.from(context).inflate(R.layout.gift_box_guide_window, null);

                    ((TextView) inflate.findViewById(R.id.guide_text)).setText(
                            new SpannableStringBuilder("恭喜您发现宝箱，\n退出游戏时可领取"));

                    // -2 is WRAP_CONTENT for both sides. The popup is created focusable and then
                    // made non-focusable, so it does not take key focus from the window
                    // underneath.
                    popup = new PopupWindow(inflate, -2, -2, true);
                    popup.setTouchable(true);
                    popup.setFocusable(false);
                    popup.setOutsideTouchable(true);
                    popup.setTouchInterceptor(new View.OnTouchListener() {
                        // Returning false leaves every touch to the popup's normal handling,
                        // including outside-touch dismissal.
                        public final boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    if (popup.getContentView() != null) {
                        // Measured with UNSPECIFIED so the width reflects the content's natural
                        // size, which the placement below needs.
                        popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    }
                    int measuredWidth = popup.getContentView().getMeasuredWidth();
                    int measuredHeight = popup.getContentView().getMeasuredHeight();
                    // 在View 上面显示 PopupWindow
                    animationView.post(new Runnable() {
                        public final void run() {
                            // 获取控件绝对坐标
                            int[] iArr = new int[2];
                            animationView.getLocationOnScreen(iArr);
                            // Places the popup so its right edge meets the box's horizontal centre
                            // and its top sits three quarters of the way down the box. E.g. box at
                            // x=500 with width 200 and height 160, popup width 300: x = 500 - 300
                            // + 100 = 300, so the right edge is at 600, and y = top + 120.
                            popup.showAtLocation(animationView,
                                    Gravity.NO_GRAVITY,
                                    iArr[0] - measuredWidth + (animationView.getWidth() / 2),
                                    iArr[1] + ((animationView.getHeight() * 3) / 4));
                            // 延时消失
                            animationView.postDelayed(new Runnable() {
                                public final void run() {
                                    // This 3 s delay starts after both posts, so the popup closes
                                    // slightly after the box begins to hide. Dismiss errors are
                                    // only printed.
                                    if (popup != null) {
                                        try {
                                            popup.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 3000);
                        }
                    });
                }
            });
        }

        /*延迟 3s 隐藏宝箱动画*/
        AppLog.logToFile(tag, "dismissTreasureView after 3s");
        // Runs 3 s after show(), whether or not a guide is shown. It jumps to 0.83, the loop's
        // upper bound, and swaps listeners, so the tail plays once up to 0.99, where
        // dismissListener hides the view.
        this.animationView.postDelayed(new Runnable() {
            public final void run() {
                container.setClickable(false);
                animationView.pauseAnimation();
                animationView.setProgress(0.83F);
                animationView.removeUpdateListener(guideListener);
                animationView.addAnimatorUpdateListener(dismissListener);
                animationView.resumeAnimation();
            }
        }, 3000);
    }
}
