/*
 * Full-screen network warning that shows only in portrait. The base constructor calls initContent
 * to inflate the layout and wire cancel and back to dismiss; this constructor then centres the
 * window and puts the dark background back. The startCountdown runnable starts a three-second
 * timer, which counts down and then shows the retry layout and makes the dialog cancelable.
 * dismiss cancels the timer and removes startCountdown from GameSdkTasks.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melratec.game.core.sdk.tasks.GameSdkTasks;

public final class NetWarnDialog extends BaseWindowDialog implements View.OnClickListener {
    public Button sureButton;
    private TextView countdownText;
    private View retryLayout;

    /**
     * The timer ticks every 500 ms over 3000 ms, and the label is whole seconds left plus one:
     * 2500 ms left shows 3, and 400 ms shows 1.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000,
            500) {
        @Override
        public void onTick(long millisUntilFinished) {
            String text =
                    String.valueOf((int) (millisUntilFinished / 1000) + 1);
            countdownText.setText(text);

        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
            countdownText.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            // The dialog becomes cancelable only once the countdown ends.
            setCancelable(true);
        }
    };

    public NetWarnDialog(Context context) {
        super(context, null);
        // This runs after the base constructor, which has already called applyWindowParams once;
        // here centre gravity is added as well.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The base constructor ends by setting a transparent background, which replaces the
        // drawable its own applyWindowParams call set. Calling it again here restores the dark
        // drawable.
        applyWindowParams(attributes);
        getWindow().setAttributes(attributes);
    }

    @Override
    public void applyWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.dimAmount = 0.0F;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#c8000000")));
    }

    @Override
    protected void initContent() {
        if (getContext().getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE) {
            dismiss();
        }
        View content = LayoutInflater.from(getContext())
                .inflate(com.syrevan.com.zenvovik.R.layout.net_warn_dialog, null);
        setContentView(content);
        sureButton = (Button) findViewById(com.syrevan.com.zenvovik.R.id.btn_sure);
        findViewById(com.syrevan.com.zenvovik.R.id.btn_cancle).setOnClickListener(this);
        findViewById(com.syrevan.com.zenvovik.R.id.rela_back).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        GameSdkTasks.removeCallbacks(startCountdown);
        super.dismiss();
    }

    @Override
    public void show() {
        // In landscape the method returns without showing, so the warning appears only if the
        // orientation is portrait when show is called.
        if (getContext().getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE) {
            return;
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.syrevan.com.zenvovik.R.id.btn_cancle || v.getId() == com.syrevan.com.zenvovik.R.id.rela_back) {
            dismiss();
        }
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private Runnable startCountdown = new Runnable() {
        @Override
        public void run() {
            countDownTimer.start();
        }
    };
}
