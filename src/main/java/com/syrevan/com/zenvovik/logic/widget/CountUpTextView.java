/*
 * Sets a font loaded from the app's assets and, when animateEnabled is true, counts the first
 * number in the text up from zero just before the view draws. A pre-draw listener finds the
 * digits, turns the text into a format template and drives a ValueAnimator whose updates rewrite
 * the text. Detaching the view cancels the animator.
 */
package com.syrevan.com.zenvovik.logic.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.alterel.security.util.NumberFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CountUpTextView extends AppCompatTextView{

    private ValueAnimator animator;
    /**
     * The lazy prefix makes group 1 the first run of digits: in "Win 1500 coins" it is 1500.
     */
    private final String numberPattern = "^.*?(\\d+).*?$";
    private boolean animateEnabled = false;

    public CountUpTextView(Context context) {
        this(context, null, -1);
    }

    private CountUpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(),"fonts/Montserrat-Regular.otf");
        setTypeface(typeface);
        // Field initializers have already run at this point, so the declared value of
        // animateEnabled decides whether the listener is added.
        if (animateEnabled) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    CharSequence text = getText();
                    if (!TextUtils.isEmpty(text)) {
                        Matcher matcher = Pattern.compile(numberPattern).matcher(text);
                        if (matcher.find()) {
                            // The listener removes itself once a number is found, so the count-up
                            // starts only once; returning false skips the current draw pass.
                            getViewTreeObserver().removeOnPreDrawListener(this);

                            String numberString = matcher.group(1);
                            int number = NumberFormatter.parseInteger(numberString);

                            if (animator != null)
                                animator.cancel();

                            final String replacement = "%s";
                            // Continuing the example, the template becomes "Win %s coins", and
                            // each frame passes the animated value from 0 to 1500 through
                            // formatWithCommas into it.
                            final String template = getText().toString().replace(numberString, replacement);
                            animator = ValueAnimator.ofInt(0, number);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    String text = NumberFormatter.formatWithCommas(String.valueOf((long) ((Integer) animation.getAnimatedValue())));
                                    setText(String.format(template, text));
                                }
                            });
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.setDuration(2000L);
                            // The count runs for 2 s after a 1 s delay, easing in and out.
                            animator.setStartDelay(1000L);
                            animator.start();
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops update callbacks from calling setText on a view that is no longer
        // attached.
        if (animator != null) {
            animator.cancel();
        }
    }
}
