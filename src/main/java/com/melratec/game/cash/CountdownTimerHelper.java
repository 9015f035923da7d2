/*
 * Shows a countdown in the timer_view label of a given container, ticking once per second through
 * CountDownTimer and calling a FinishListener when time runs out. start() always cancels any
 * running timer first, so one helper runs at most one countdown. stop() also resets the label to
 * zero.
 */
package com.melratec.game.cash;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melratec.game.cn.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CountdownTimerHelper {
    /**
     * onFinish reads this field when the timer fires, so the listener passed to the latest start()
     * is the one called.
     */
    FinishListener listener;
    private Context context;
    private ViewGroup container;
    private TextView timerView;
    private CountDownTimer timer;


    public CountdownTimerHelper(ViewGroup container, Context context) {
        this.container = container;
        this.context = context;
        // A null container leaves timerView null, and every display update then does nothing.
        if (this.container != null) {
            this.timerView = (TextView) this.container.findViewById(R.id.timer_view);
        }
    }

    final void updateDisplay(long duration) {
        if (this.timerView != null) {
            this.timerView.setText(buildTimerText(this.context, duration));
        }
    }

    public void cancel() {
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    public void stop() {
        updateDisplay(0);
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    public void start(long duration, FinishListener finishListener) {
        // A zero or negative duration only shows 00:00, and the finish listener is not called.
        if (duration <= 0) {
            stop();
            return;
        }
        stop();
        this.timer = new CountDownTimer(duration, 1000) {
            public final void onTick(long millisUntilFinished) {
                updateDisplay(millisUntilFinished);
            }

            public final void onFinish() {
                updateDisplay(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        if (this.timer != null) {
            this.timer.start();
        }
        // Assigning after start() still works because, for a positive duration, onFinish fires
        // only later and reads this field at that time.
        this.listener = finishListener;
    }

    public interface FinishListener {
        void onFinish();
    }

    // 剩余时间不超过 10 秒时，时间部分显示为红色
    private static SpannableString buildTimerText(Context context, long millis) {
        String format;
        // Without a context the label reads just the prefix.
        if (context == null) {
            format = "";
        } else {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(millis);
            SimpleDateFormat mmss = new SimpleDateFormat("mm:ss", Locale.getDefault());
            // A duration, not a clock time: formatted in GMT so a zone offset cannot shift it.
            mmss.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            // Shows minutes and seconds only, truncating fractions: 65,000 ms gives 01:05, and
            // 3,661,000 ms gives 01:01 because hours are dropped.
            format = mmss.format(new Date(millis));
        }
        String str = "倒计时: " + format;
        SpannableString spannableString = new SpannableString(str);
        // -1 is opaque white as an ARGB int, applied to the whole text before the red override.
        spannableString.setSpan(new ForegroundColorSpan(-1), 0, str.length(), 18);
        // At the boundary, 10,999 ms shows 00:10 in white and 10,000 ms shows 00:10 in red.
        if (millis <= 10000) {
            spannableString.setSpan(new ForegroundColorSpan(-65536), "倒计时: ".length(), str.length(), 18);
        }
        return spannableString;
    }
}
