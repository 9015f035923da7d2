package com.melratec.game.cash;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melratec.game.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The game pages' countdown: "倒计时: mm:ss" of the time left, whatever the device's time zone,
 * with the time in red from 10 s left.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownTimerHelperTest {

    @Test
    public void showsTheTimeLeftAndTurnsRedAtTenSeconds() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            // The float view the game pages put up for the countdown.
            ViewGroup container = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                    .inflate(R.layout.timer_float_view, null);
            TextView timer = container.findViewById(R.id.timer_view);
            CountdownTimerHelper helper = new CountdownTimerHelper(container, RuntimeEnvironment.getApplication());
            final int[] finished = {0};
            helper.start(75000, () -> finished[0]++);

            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("倒计时: 01:14", timer.getText().toString());
            assertEquals(1, ((Spanned) timer.getText()).getSpans(0, timer.length(), ForegroundColorSpan.class).length);

            ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
            assertEquals("倒计时: 00:09", timer.getText().toString());
            assertEquals(2, ((Spanned) timer.getText()).getSpans(0, timer.length(), ForegroundColorSpan.class).length);

            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("倒计时: 00:00", timer.getText().toString());
            assertEquals(1, finished[0]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
